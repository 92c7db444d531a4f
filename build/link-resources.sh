#!/usr/bin/env bash
# Links src/main/res, with the res/ folders of the AARs that carry resources, against Debian's
# framework-res (aapt, android-framework-res). Writes into the target folder given as $1:
#  - R.java for com.brinovan.accurad, its former modules (.raphael, .raiden, .richie) and each
#    library package, and BuildConfig, all into included-src/;
#  - resources.ap_, the resource APK that Robolectric loads (src/test/resources names it).
set -euo pipefail
base="$(cd "$(dirname "$0")/.." && pwd)"
target="${1:-$base/target}"
src="$target/included-src"
libs=()
packages=(com.brinovan.accurad.raphael com.brinovan.accurad.raiden com.brinovan.accurad.richie)
for aar in "$target"/aars/*/; do
  [ -d "$aar/res" ] || continue
  fixed="$target/aar-res/$(basename "$aar")"
  python3 "$base/build/fix-aar-res.py" "$aar/res" "$fixed"
  libs+=(-S "$fixed")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${libs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$src" -F "$target/resources.ap_"
mkdir -p "$src/com/brinovan/accurad"
cat > "$src/com/brinovan/accurad/BuildConfig.java" <<'JAVA'
package com.brinovan.accurad;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brinovan.accurad";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 168;
  public static final String VERSION_NAME = "2.3.0";
}
JAVA
