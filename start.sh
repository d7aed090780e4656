#!/usr/bin/env bash
# Builds the app, starts the kiosk-server stand-in on this machine and starts the app under
# Robolectric: prints what the launcher screen shows and writes a PNG of it (target/kiosk-screen.png).
# `bash start.sh ad-example` runs the ad library's example instead (an inline banner from the ad-server stand-in).
set -euo pipefail
cd "$(dirname "$0")"
PORT=${KIOSK_PORT:-8089}
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test
CP="target/test-classes:target/classes:$(cat target/test-classpath.txt)"
MAIN=dk.zenlaren.android.reader.StartKiosk
[ "${1:-}" = ad-example ] && MAIN=com.ixridor.sdk.InlineAdExample
java -cp target/classes stubs.server.KioskServer "$PORT" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
sleep 1
ANDROID_ALL=$(tr ':' '\n' < target/test-classpath.txt | grep 'android-all-15')
java --add-opens java.base/java.io=ALL-UNNAMED -Dreader.server="http://127.0.0.1:$PORT" -Drobolectric.usePreinstrumentedJars=false -Drobolectric.offline=true \
  -Drobolectric.dependency.dir="$(dirname "$ANDROID_ALL")" \
  -cp "$CP" "$MAIN"
