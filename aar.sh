#!/usr/bin/env bash
# Puts the classes of the AAR dependencies (copied to target/aar) into target/classes and
# links the app's resources with theirs by aapt into target/app.ap_ and R.java sources.
set -euo pipefail
cd "$(dirname "$0")/target"
mkdir -p classes aar-x generated-sources/r
S=(); P=()
for f in aar/*.aar; do
  n=aar-x/$(basename "$f" .aar)
  mkdir -p "$n" && (cd "$n" && jar xf "../../$f")
  [ -f "$n/classes.jar" ] && (cd classes && jar xf "../$n/classes.jar")
  [ -d "$n/res" ] && S+=(-S "$n/res")
  P+=("$(grep -o 'package="[^"]*"' "$n/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
rm -f classes/META-INF/MANIFEST.MF
# aapt 1 reads neither <id> tags nor attributes newer than its framework
grep -rlE '<id |android:lStar' aar-x --include='*.xml' | xargs -r sed -i -E \
  's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g; /<attr name="android:lStar"\s*\/>/d; s# android:lStar="[^"]*"##g'
# nor resources for a newer framework than its own (API 29)
find aar-x -type d -path '*/res/*' -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -prune -exec rm -rf {} +
# nor an id named before it is made
grep -rl '"@id/' aar-x --include='*.xml' | xargs -r sed -i 's#"@id/#"@+id/#g'
# nor a fraction written as <dimen>
grep -rlE '<dimen name="[^"]+">[0-9.]+%<' aar-x --include='*.xml' | xargs -r sed -i -E \
  's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item name="\1" type="dimen">\2</item>#g'
# nor macros (inlined here) nor a format given to a framework attribute
grep -rlE '<attr format="[^"]*" name="android:' aar-x --include='*.xml' | xargs -r sed -i -E \
  's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g'
python3 - <<'PY'
import re, pathlib
files = [p for p in pathlib.Path('aar-x').rglob('*.xml')]
macros = {}
for p in files:
    t = p.read_text(encoding='utf-8')
    if '<macro' in t:
        macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', t))
for p in files:
    t = p.read_text(encoding='utf-8')
    if '@macro/' in t or '<macro' in t:
        t = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', t)
        t = re.sub(r'@macro/([A-Za-z0-9_]+)', lambda m: macros[m.group(1)], t)
        p.write_text(t, encoding='utf-8')
PY
aapt package -f -m --auto-add-overlay --non-constant-id -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${S[@]}" \
  -J generated-sources/r --extra-packages "$(IFS=:; echo "com.vellevik.lib_base:${P[*]}")" -F app.ap_
# androidx reads the index of android:lStar, whose attribute was dropped above: give it lStar's
grep -rl 'ColorStateListItem_lStar = ' generated-sources/r | xargs -r sed -i -E \
  's#^( *)public static int ColorStateListItem_lStar = ([0-9]+);#&\n\1public static int ColorStateListItem_android_lStar = \2;#'

