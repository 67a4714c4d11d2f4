#!/usr/bin/env bash
# Puts each AAR's classes on the class path (target/classes; androidx.test's on the test class path)
# and links the app's res with the AARs' res through Debian's aapt2 against framework-res.apk:
# R.java for the app and each library package, the resource apk and the manifest Robolectric reads.
set -euo pipefail
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/res $T/generated-sources/r
pkgs=()
flats=()
for a in $T/aar-files/*.aar; do
  n=$(basename "$a" .aar); d=$T/aars/$n
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
    rm -rf "$d" $T/res/$n.zip; mkdir -p "$d"; unzip -qo "$a" classes.jar "res/*" AndroidManifest.xml -d "$d" 2>/dev/null || true
  fi
  out=$T/classes; case $n in androidx.test.*) out=$T/test-classes;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' -d $out
  case $n in androidx.test.*) continue;; esac
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    [ -f $T/res/$n.zip ] || aapt2 compile --dir "$d/res" -o $T/res/$n.zip
    flats+=(-R $T/res/$n.zip)
  fi
done
rm -f $T/res/app.zip
aapt2 compile --dir src/main/res -o $T/res/app.zip
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt2 link -I $FW --manifest src/main/AndroidManifest.xml -o $T/resources.apk \
  --java $T/generated-sources/r --auto-add-overlay --no-version-vectors --extra-packages "$extra" \
  "${assets[@]}" "${flats[@]}" -R $T/res/app.zip
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(realpath $T)/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.evdedor.timetracker
P
