#!/usr/bin/env bash
# Opens the AARs that Maven copied to target/aars (their classes go on the class path) and has
# Debian's aapt compile the app's and the libraries' resources into R classes and target/app.ap_.
# Called by Maven in generate-sources; $1 is the framework-res.apk to link against.
set -euo pipefail
cd "$(dirname "$0")"
target=target
aars=$target/aars
mkdir -p $target/classes $target/test-classes $target/generated-sources/r
res_args=()
packages=()
for aar in $aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "../$(basename "$aar")")
    # Robolectric's own AARs belong to the tests only.
    case $(basename "$aar") in androidx.test*) out=$target/test-classes ;; *) out=$target/classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$out" && jar xf "$OLDPWD/$jar")
    done
    [[ $out == $target/test-classes ]] && continue
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
rm -rf $target/classes/META-INF
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" \
    -S src/main/res "${res_args[@]}" -A src/main/assets --extra-packages "$extra" \
    -J $target/generated-sources/r -F $target/app.ap_
# The first commit's own com.lorlanix.app.Manifest stays the only one.
rm -f $target/generated-sources/r/com/lorlanix/app/Manifest.java
