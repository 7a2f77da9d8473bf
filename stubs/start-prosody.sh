#!/bin/bash
# Starts the app's XMPP server (Debian's prosody with stubs/prosody.cfg.lua) in the background,
# waits for 127.0.0.1:5222 and registers the XMPP accounts of stubs/school.json (every participant
# with a password). Run as root. Safe to run again while it is up.
# First it makes a self-signed certificate for the *.example names under <run folder>/certs: PEM for
# prosody's TLS and stub.p12 (password changeit) as the stub back end's key and the tests' trust store.
# Usage: stubs/start-prosody.sh [run folder]   (default $VV_PROSODY_DIR or /tmp/vv-prosody)
# Stop:  kill $(cat <run folder>/prosody.pid)
set -eo pipefail
stubs=$(cd "$(dirname "$0")" && pwd)
export VV_PROSODY_DIR="${1:-${VV_PROSODY_DIR:-/tmp/vv-prosody}}"
cfg="$stubs/prosody.cfg.lua"
certs="$VV_PROSODY_DIR/certs"
mkdir -p "$VV_PROSODY_DIR/data" "$certs"
if [ ! -f "$certs/stub.p12" ]; then
    openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=messaging.example \
        -addext subjectAltName=DNS:messaging.example,DNS:app-server.example,DNS:api.example,DNS:sync-server.example,DNS:server.example \
        -keyout "$certs/messaging.example.key" -out "$certs/messaging.example.crt" 2>/dev/null
    openssl pkcs12 -export -in "$certs/messaging.example.crt" -inkey "$certs/messaging.example.key" \
        -name school -passout pass:changeit -out "$certs/stub.p12"
fi

pid=$(cat "$VV_PROSODY_DIR/prosody.pid" 2>/dev/null || true)
if [ -z "$pid" ] || ! kill -0 "$pid" 2>/dev/null; then
    prosody -D --config "$cfg"
fi

i=0
until (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; do
    i=$((i + 1))
    if [ $i -gt 60 ]; then
        echo "prosody did not open 127.0.0.1:5222; see $VV_PROSODY_DIR/prosody.log" >&2
        exit 1
    fi
    sleep 0.5
done

python3 - "$stubs/school.json" <<'PY' | while read -r user pass; do
import json, sys
for p in json.load(open(sys.argv[1]))["participants"]:
    if p.get("username") and p.get("password"):
        print(p["username"], p["password"])
PY
    prosodyctl --config "$cfg" register "$user" messaging.example "$pass"
done
echo "prosody up on 127.0.0.1:5222 (run folder $VV_PROSODY_DIR)"
