#!/usr/bin/env bash
# Unpacks the aar libraries (classes into target/classes, resources for aapt), makes R and the
# resource apk with Debian's aapt, and writes the config Robolectric reads to find the app.
set -euo pipefail
top=$(pwd)
out=target
mkdir -p $out/classes $out/generated-sources/r $out/test-classes/com/android/tools
res_args=() packages=()
for aar in $out/aar/*.aar; do
	dir=${aar%.aar}
	[ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
	[ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out/classes
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res_args+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
	fi
done
# the aars that only the tests use (Robolectric's androidx.test) give their classes to the tests
for aar in $out/aar-test/*.aar; do
	[ -f "$out/aar/${aar##*/}" ] && continue
	unzip -qo "$aar" classes.jar -d "${aar%.aar}"
	unzip -qo "${aar%.aar}/classes.jar" -d $out/test-classes
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk -J $out/generated-sources/r \
	-F $out/livetv.ap_ --extra-packages "$extra"
cat > $out/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$out/livetv.ap_
android_custom_package=com.rz.livetv
PROPS
