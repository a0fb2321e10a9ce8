#!/bin/bash
# Run by the Maven build (generate-sources): puts the classes of the unpacked AARs on the class path
# (target/classes), merges their assets with the app's, and has Debian's aapt make R.java for the app
# and for each library that reads its own R, plus the resource package that Robolectric reads.
# Usage: build/resources.sh FRAMEWORK_RES_APK [BUILD_DIR]
set -e
fw=$1
top=$(pwd)
out=${2:-$top/target}
aars=$out/aars
mkdir -p "$out/classes/com/android/tools" "$out/generated-sources/r" "$out/assets"
res=() pkgs=()
# unzip says 11 when a jar holds nothing but META-INF
jar_in() { unzip -qqo "$1" -x 'META-INF/*' -d "$out/classes" || [ $? = 11 ]; }
for a in "$aars"/*.aar; do
  d=${a%.aar}
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && jar_in "$d/classes.jar"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && jar_in "$j"; done
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$out/assets/"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$out/assets/"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A "$out/assets" \
  -I "$fw" -J "$out/generated-sources/r" ${extra:+--extra-packages "$extra"} \
  -F "$out/easytrading.ap_"
# the project's own Manifest.java names the permissions that aapt would write again
rm -f "$out/generated-sources/r/com/albeto/easytrading/Manifest.java"
cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$out/easytrading.ap_
android_merged_assets=$out/assets
android_custom_package=com.albeto.easytrading
PROPS
