-- The XMPP server of the app (messaging.example), as a config of Debian's real prosody 0.12.
-- Started in the background by stubs/start-prosody.sh, which also registers the accounts of
-- stubs/school.json. Data, log and pid live under $VV_PROSODY_DIR (default /tmp/vv-prosody).

local dir = ENV_VV_PROSODY_DIR or "/tmp/vv-prosody"

run_as_root = true                      -- started as root, without systemd
pidfile     = dir .. "/prosody.pid"
data_path   = dir .. "/data"
certificates = dir .. "/certs"          -- messaging.example.crt/.key, made by start-prosody.sh

log = {
    { levels = { min = "info" }, to = "file", filename = dir .. "/prosody.log" };
}

admins = { }
plugin_paths = { }

modules_enabled = {
    "roster"; "saslauth"; "tls"; "disco"; "ping"; "smacks"; "carbons";
    "offline"; "private"; "vcard_legacy"; "version"; "uptime"; "time";
    "posix";
}
modules_disabled = { "s2s" }

-- Clients on loopback only, STARTTLS required before SASL
c2s_interfaces = { "127.0.0.1" }
c2s_ports      = { 5222 }
c2s_direct_tls_ports = { }
c2s_require_encryption       = true
s2s_require_encryption       = false
allow_unencrypted_plain_auth = false
authentication = "internal_hashed"
storage        = "internal"

-- SOCKS5 bytestream proxy (XEP-0065) for XEP-0096 file transfer, loopback only
proxy65_interfaces = { "127.0.0.1" }
proxy65_ports      = { 5000 }

VirtualHost "messaging.example"

-- Class group rooms: whoever joins first creates the room, which is usable at once and stays
Component "conference.messaging.example" "muc"
    restrict_room_creation      = false
    muc_room_locking            = false
    muc_room_default_persistent = true

Component "proxy.messaging.example" "proxy65"
    proxy65_address = "127.0.0.1"
