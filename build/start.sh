#!/usr/bin/env bash
# Starts the app under Robolectric (its host here), with the stand-in server on 127.0.0.1 as the
# JVM's proxy. Usage: build/start.sh [activity or service class name]
set -euo pipefail
cd "$(dirname "$0")/.."
port=8899
certs=target/stub-server
mkdir -p "$certs"
python3 stubs/server/server.py --port "$port" --cert-dir "$certs" > target/stub-server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 50); do grep -q listening target/stub-server.log 2>/dev/null && break; sleep 0.2; done
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
    -Dapp.start="${1:-}" \
    -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$port \
    -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=$port \
    -Dhttp.nonProxyHosts= \
    -Djavax.net.ssl.trustStore="$PWD/$certs/truststore.jks" -Djavax.net.ssl.trustStorePassword=changeit \
    -Dnetwork.ping.host=127.0.0.1
echo "stand-in server log: target/stub-server.log"
