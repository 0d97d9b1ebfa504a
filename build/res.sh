#!/bin/bash
# Unpacks the AARs (classes where javac and the tests see them, res/ to aapt) and makes R and the
# resource package with Debian's aapt. Called by Maven (generate-sources) with the build directory.
set -e
B=$1; P=$(cd "$(dirname "$0")/.." && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$B/aar" "$B/gen" "$B/classes" "$B/test-classes/com/android/tools"
RES=(-S "$P/src/main/res"); PKGS=yx.com.common
[ -d "$P/src/main/assets" ] && RES+=(-A "$P/src/main/assets")
for a in "$B"/aars/*.aar "$B"/aars-test/*.aar; do
  [ -f "$a" ] || continue
  n=$(basename "$a" .aar); d="$B/aar/$n"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -qo "$a" -d "$d"
    case "$a" in */aars-test/*) out="$B/test-classes";; *) out="$B/classes";; esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
    # this aapt does not know <id name=".."/>: use <item type="id" name=".."/>
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' {} +
  fi
  case "$a" in */aars-test/*) continue;; esac
  [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ] && RES+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done
aapt package -f -m --auto-add-overlay -M "$P/src/main/AndroidManifest.xml" "${RES[@]}" \
  -I "$FW" -J "$B/gen" -F "$B/app.ap_" --extra-packages "$PKGS"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$P/src/main/AndroidManifest.xml
android_resource_apk=$B/app.ap_
android_custom_package=com.galbemex.client
P
