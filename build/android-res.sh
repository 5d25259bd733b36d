#!/usr/bin/env bash
# Android resources without the Gradle plugin (run by Maven at generate-sources):
# unpacks the AARs copied to target/aars, puts their classes on the class path, links the app's and the
# libraries' res with Debian's aapt into target/resources.ap_, writes each library's R class from the
# merged symbols, and points Robolectric at the manifest and the linked resources.
# The app's own R is the committed src/main/java/com/albevex/fundmly/R.java, kept by res/values/public.xml.
set -euo pipefail
framework="$1"
root=$(pwd)
t="$root/target"
rm -rf "$t/aar" "$t/aapt" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/aapt" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"

unpack() { # unpack(aar, classes dir)
  local d="$t/aar/$(basename "$1" .aar)"
  mkdir -p "$d"
  (cd "$d" && jar xf "$1")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && jar xf "$j")
  done
  rm -rf "$2/META-INF/MANIFEST.MF"
  echo "$d"
}

libs=()
for a in "$t"/aars/main/*.aar; do libs+=("$(unpack "$a" "$t/classes")"); done
for a in "$t"/aars/test/*.aar; do unpack "$a" "$t/test-classes" >/dev/null; done

# aapt v1 reads older resource syntax only
res_args=(-S "$root/src/main/res")
for d in "${libs[@]}"; do
  [ -d "$d/res" ] || continue
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*"\s+(name="android:)#<attr \1#g' {} +
  find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  res_args+=(-S "$d/res")
done

aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_args[@]}" -J "$t/aapt" --output-text-symbols "$t/aapt" \
  --min-sdk-version 21 --target-sdk-version 29 -F "$t/resources.ap_"

# One R per library package, with the merged ids; androidx.cardview keeps its committed R
for d in "${libs[@]}"; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ "$pkg" = androidx.cardview ] && continue
  out="$t/generated-sources/r/${pkg//.//}"
  mkdir -p "$out"
  cat "$d/R.txt" >> "$out/R.txt.in"
  echo "$pkg" > "$out/package"
done
for p in $(find "$t/generated-sources/r" -name package); do
  out=$(dirname "$p")
  awk -v pkg="$(cat "$p")" '
    FNR == NR { key = $1 " " $2 " " $3; $1 = $2 = $3 = ""; merged[key] = substr($0, 4); next }
    { key = $1 " " $2 " " $3; if (key in merged && !(key in seen)) { seen[key] = 1; types[$2] = 1; rows[$2] = rows[$2] "\t\tpublic static final " $1 " " $3 " = " merged[key] ";\n" } }
    END {
      print "package " pkg ";\n\npublic final class R {"
      for (ty in types) print "\tpublic static final class " ty " {\n" rows[ty] "\t}"
      print "}"
    }' "$t/aapt/R.txt" "$out/R.txt.in" > "$out/R.java"
  rm "$p" "$out/R.txt.in"
done

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.albevex.fundmly
EOF
