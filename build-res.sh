#!/bin/bash
# Unpacks the AARs that Maven copied into TARGET/aar, puts their classes into TARGET/classes
# (where javac and the tests find them), runs Debian's aapt over the app's and the AARs' res/,
# and writes the test_config.properties that Robolectric reads.
set -e
t=$1
cd "$(dirname "$0")"
rm -rf "$t/aarx" "$t/generated-sources/r"
mkdir -p "$t/aarx" "$t/classes" "$t/generated-sources/r" "$t/test-config/com/android/tools"
S=(); P=()
for a in "$t"/aar/*.aar; do
  n=$(basename "$a" .aar); d="$t/aarx/$n"
  mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes" -x 'META-INF/*'
  if [ -d "$d/res" ]; then
    S+=(-S "$d/res")
    P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${P[*]}")" -F "$t/resources.ap_"
cat > "$t/test-config/com/android/tools/test_config.properties" <<P
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.example.max.insplay
P
