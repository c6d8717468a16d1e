#!/usr/bin/env bash
# Starts the app in its host: the broker (Debian's mosquitto), then Robolectric with the stand-in lamp
# server (apphost.AppStart), which opens the launcher screen and saves target/start-screen.png.
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/broker.sh
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
