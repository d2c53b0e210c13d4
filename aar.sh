#!/usr/bin/env bash
# Run by Maven in generate-sources, after the AARs are copied to target/aar: unpacks each AAR,
# puts its classes in target/classes (androidx.test ones, for the tests, in target/test-classes),
# then packs the app's and the libraries' resources with aapt into target/resources.ap_ and
# writes the R classes to target/generated-sources/r.
set -eu
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res=() packages=()
for aar in $t/aar/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
  case $(basename "$dir") in
    androidx.test.*) unzip -q -o "$dir/classes.jar" -d $t/test-classes ;;
    *) unzip -q -o "$dir/classes.jar" -d $t/classes
       [ -d "$dir/res" ] && res+=(-S "$dir/res")
       [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")") ;;
  esac
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -A src/main/assets --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.ap_
