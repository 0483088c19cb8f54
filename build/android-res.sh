#!/usr/bin/env bash
# Does for Maven what the Android build would: unpacks the AARs that maven-dependency-plugin copied
# to target/aar, puts their classes on the class path (target/classes, or target/test-classes for
# the test libraries) and runs Debian's aapt, which writes R.java for the app and every library and
# the resource package (with the assets) that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar-unpacked $t/generated-sources/r
mkdir -p $t/aar-unpacked $t/classes $t/test-classes $t/generated-sources/r

material=() appcompat=() appcompat_resources=() rest=() packages=()
for aar in $t/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-unpacked/$name
  unzip -qo "$aar" -d "$dir"
  case $name in monitor-* | espresso-*) classes=$t/test-classes ;; *) classes=$t/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [[ -f $jar ]] && unzip -qo "$jar" -d "$classes"
  done
  [[ -d $dir/res ]] || continue
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  # aapt v1 refuses four forms that aapt2 accepts; rewrite them in the unpacked copy.
  find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#(<attr name="android:[^"]+") format="[^"]*"#\1#g' \
    -e 's#<dimen name="([^"]+)">([^<]*%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
  find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  # With several -S the leftmost wins a conflict: material, appcompat and its resources first.
  case $name in
    material-*) material=(-S "$dir/res") ;;
    appcompat-resources-*) appcompat_resources=(-S "$dir/res") ;;
    appcompat-*) appcompat=(-S "$dir/res") ;;
    *) rest+=(-S "$dir/res") ;;
  esac
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${material[@]}" "${appcompat[@]}" "${appcompat_resources[@]}" "${rest[@]}" \
  -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $t/generated-sources/r -F $t/resources.ap_
