#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the support library AARs, makes R with Debian's aapt
# and tells Robolectric where the manifest and the compiled resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aars; mkdir -p $T/aars $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=(-S src/main/res); pkgs=()
for aar in $T/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$T/aars/$name"
  dest=$T/classes
  case "$name" in androidx.test.*) dest=$T/test-classes;; esac
  if [ -f "$T/aars/$name/classes.jar" ]; then
    unzip -qo "$T/aars/$name/classes.jar" -d "$dest" -x 'META-INF/*' || [ $? = 11 ]  # 11: only META-INF
  fi
  case "$name" in androidx.test.*) continue;; esac
  [ -d "$T/aars/$name/res" ] && res+=(-S "$T/aars/$name/res")
  if [ -s "$T/aars/$name/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$T/aars/$name/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$extra" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
PROPS
