#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) from the project root, after
# maven-dependency-plugin copied the AARs to target/aars/main (the app's) and target/aars/all
# (every scope, so the test-only ones too).
#  - unpacks each AAR: the classes of the app's AARs go to target/classes, those of test-only
#    AARs (androidx.test monitor) to target/test-classes
#  - runs Debian's aapt over the app's and the AARs' res/: R.java for the app's package, the
#    packages given as arguments and every AAR's package, and target/resources.ap_
#  - writes com/android/tools/test_config.properties for Robolectric
set -euo pipefail
T=target
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PACKAGE=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)

rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

unpack() { # aar-file dest-classes-dir
  local d="$T/aar/$(basename "$1" .aar)" j
  mkdir -p "$d"
  unzip -q -o "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2"
  done
  return 0
}

res_args=() pkgs=("$@")
for aar in "$T"/aars/main/*.aar; do
  unpack "$aar" "$T/classes"
  d="$T/aar/$(basename "$aar" .aar)"
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for aar in "$T"/aars/all/*.aar; do
  [ -e "$T/aars/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

"$AAPT" package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK_RES" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
