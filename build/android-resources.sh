#!/usr/bin/env bash
# Runs in Maven's generate-sources phase. The AARs (unpacked by maven-dependency-plugin into
# target/aars) carry classes.jar and res/ but no R classes: their classes go into target/classes,
# and Debian's aapt compiles our res/ plus theirs into R.java (one per package) and a resource apk
# that Robolectric loads (see src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-res" "$T/aar-unpacked" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/aar-res" "$T/aar-unpacked" "$T/generated-sources/r"
packages=()
res_args=(-S src/main/res)
for file in "$T"/aars/*.aar; do
  name=$(basename "$file" .aar)
  aar="$T/aar-unpacked/$name"
  unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$T/classes"
  for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"; done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    cp -r "$aar/res" "$T/aar-res/$name"
    res_args+=(-S "$T/aar-res/$name")
  fi
done
# aapt v1 reads neither <id name=".."/> nor format= on android: attrs in values files, nor an
# @id/x that comes before its @+id/x: those ids are declared up front in a values file of their own.
find "$T/aar-res" -path '*/values*/*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
mkdir -p "$T/aar-res/ids/values"
{ echo '<resources>'
  grep -rhoE '@id/[A-Za-z0-9_]+' "$T/aar-res" --include='*.xml' | sort -u | sed -E 's#@id/(.*)#<item type="id" name="\1"/>#'
  echo '</resources>'; } > "$T/aar-res/ids/values/ids.xml"
res_args+=(-S "$T/aar-res/ids")
extra=$(printf '%s\n' "${packages[@]}" | grep -vx com.lorvono.rajgolden | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
