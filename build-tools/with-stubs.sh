#!/usr/bin/env bash
# Runs a command (default: mvn -B test) with what the build and the app need on this machine:
# Debian's aapt and framework-res (installed if missing) and the stubs/ConfigServer.java stand-in
# (http 18080, https 443 for the fixed host names of stubs/hosts), stopped again by its pid.
set -u
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null || exit 1
fi
java stubs/ConfigServer.java 18080 stubs/config-data.properties 443 > target-stubs.log 2>&1 &
pid=$!
trap 'kill $pid 2>/dev/null' EXIT
for _ in $(seq 60); do
  curl -sf -o /dev/null http://127.0.0.1:18080/fetch/0 && [ -s stubs/tls.p12 ] && break
  kill -0 $pid 2>/dev/null || { cat target-stubs.log; exit 1; }
  sleep 1
done
[ $# -gt 0 ] || set -- mvn -B test
"$@"
