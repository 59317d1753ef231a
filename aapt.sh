#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, res beside them)
# and links the app's resources with Debian's aapt into target/resources.ap_ and the R classes
# of the libraries. The app's own R.java and androidx/recyclerview/R.java stay as source.
set -euo pipefail
T=target
mkdir -p $T/classes $T/aar $T/generated-sources/r
res=(); pkgs=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar); d=$T/aar/$n
  if [ ! -d "$d" ]; then
    unzip -q -o "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*'
    [ -d "$d/res/values" ] && find "$d/res" -name '*.xml' -path '*values*' \
      -exec sed -E -i 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' {} +
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
rm -rf $T/generated-sources/r/kr/co/almevex/sponge $T/generated-sources/r/androidx/recyclerview
python3 swapids.py $T/resources.ap_ $T/generated-sources/r
