#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks the AndroidX AARs that the dependency plugin copied
# (classes into target/classes, or target/test-classes for test-only ones), generates R for the
# app and every library with Debian's aapt, compiles it, and writes the test_config.properties
# through which Robolectric finds the manifest and the resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aar/x" "$T/r-src"
mkdir -p "$T/aar/x" "$T/r-src" "$T/classes" "$T/test-classes/com/android/tools"
pkgs=()
res=()
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  out=$T/classes
  case "$aar" in */test/*) [ -e "$T/aar/main/$name.aar" ] && continue; out=$T/test-classes ;; esac
  d=$T/aar/x/$name
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
  done
  [ "$out" = "$T/classes" ] || continue
  if [ -d "$d/res" ]; then
    # aapt 1 knows neither <id name=".."/> nor android:lStar.
    { grep -rlE '<id name=|android:lStar' "$d/res" || true; } | xargs -r sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d'
    res+=(-S "$d/res")
  fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/r-src" --extra-packages "$extra" -F "$T/resources.ap_"
javac -nowarn -d "$T/classes" $(find "$T/r-src" -name '*.java')
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.caltatix.app
EOF
