#!/usr/bin/env bash
# Resource step of the Maven build (generate-sources): unpacks the .aar libraries that Maven copied to
# target/aars, merges their classes into target/aar-classes.jar, derives the app's view ids from R$id.java
# and runs aapt over the app's and the libraries' resources. Out: target/generated-sources/r (R.java of the
# app and of each library), target/resources.ap_ and target/test-config (Robolectric's test_config.properties).
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
cd "$target"

rm -rf aar classes-merge generated-res generated-sources/r
mkdir -p aar classes-merge generated-res/values generated-sources/r test-config/com/android/tools

# 1. the libraries: classes into one jar, res/ kept with the package each manifest names
resdirs=()
packages=()
for aarfile in aars/*.aar; do
    name=$(basename "$aarfile" .aar)
    mkdir -p "aar/$name"
    unzip -q -o "$aarfile" -d "aar/$name"
    for jar in "aar/$name/classes.jar" aar/"$name"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d classes-merge -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
    done
    if [ -d "aar/$name/res" ] && [ -n "$(ls -A "aar/$name/res")" ]; then
        # aapt 1 reads no <id name="x"/> (aapt2 syntax)
        find "aar/$name/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
        resdirs+=(-S "aar/$name/res")
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "aar/$name/AndroidManifest.xml" | head -n 1)")
    fi
done
rm -f aar-classes.jar
(cd classes-merge && jar cf "$target/aar-classes.jar" .)

# 2. the view ids of R$id.java keep their numbers
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    sed -n -E 's/.*public static final int ([A-Za-z0-9_]+) = (0x[0-9a-fA-F]+);.*/    <item type="id" name="\1"\/>\n    <public type="id" name="\1" id="\2"\/>/p' \
        "$base/src/main/java/com/wx/account/koala/R\$id.java"
    echo '</resources>'
} > generated-res/values/ids.xml

# 3. aapt: R for the app and each library, and the resource package Robolectric loads
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com.wx.account.koala$' | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I "$framework" \
    -S "$base/src/main/res" -S generated-res "${resdirs[@]}" \
    -A "$base/src/main/assets" \
    --extra-packages "$extra" \
    -J generated-sources/r \
    -F resources.ap_

cat > test-config/com/android/tools/test_config.properties <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.wx.account.koala
EOF
