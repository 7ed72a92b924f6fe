#!/bin/bash
# Builds the resources with Debian's aapt (1): unpacks the AARs that Maven copied to target/aar,
# puts their classes in target/classes, and packages their res/ with the app's into
# target/resources.ap_ (read by Robolectric), writing the libraries' R classes to target/gen.
# The app's own R is the committed R.java, so aapt's copy of it is dropped.
set -e
framework=$1
cd target
rm -rf gen && mkdir -p gen classes
res=() packages=()
for aar in aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "../$(basename "$aar")")
  [ -f "$dir/classes.jar" ] && (cd classes && jar xf "../$dir/classes.jar")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  [ -d "$dir/res" ] || continue
  # aapt 1 takes <item type="id"/> only, and knows no android:lStar (API 31)
  find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"[^>]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
  res+=(-S "$dir/res")
done
IFS=: eval 'extra="${packages[*]}"'
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I "$framework" -F resources.ap_ -J gen --extra-packages "$extra"
rm gen/com/ralrefen/npa/R.java
