#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that the dependency plugin copied
# to target/aars, puts their classes into target/classes (javac and surefire both read that folder),
# makes R.java for the app and every library package with Debian's aapt, writes the resource APK and
# the test_config.properties that Robolectric reads, and makes the web replacement's key pair.
set -e
cd "$(dirname "$0")/.."
top=$(pwd)
t=$top/target
rm -rf "$t/aars-unpacked" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=()
pkgs=()
for aar in "$t"/aars/*.aar; do
  d=$t/aars-unpacked/$(basename "$aar" .aar)
  mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes"
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.valdator.bangladeshnews
PROPS
# The web replacement's certificate, for the https hosts that the app names; never committed.
if [ ! -f "$t/web-trust.p12" ]; then
  keytool -genkeypair -keystore "$t/web-key.p12" -storetype PKCS12 -storepass changeit -alias web \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=dns:localhost,dns:storage.googleapis.com,dns:www.googleapis.com,dns:www.youtube.com >/dev/null 2>&1
  keytool -exportcert -keystore "$t/web-key.p12" -storepass changeit -alias web -file "$t/web.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -keystore "$t/web-trust.p12" -storetype PKCS12 -storepass changeit \
    -alias web -file "$t/web.crt" >/dev/null 2>&1
fi
