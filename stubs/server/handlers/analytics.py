"""Stand-in for the SDK's analytics server (manifest meta-data AnalyticsUrl): each GET carries one
AnalyticsBean line as its query; the server keeps the lines (in memory and in
target/stub-server/analytics.log) and answers GET /hits with all kept so far, one a line."""
import os
import threading
import urllib.parse

HOSTS = ['analytics.sample-vendor.example']
LOG = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', '..', '..', 'target', 'stub-server', 'analytics.log')
_hits = []
_lock = threading.Lock()


def handle(request):
    if request.path == '/hits':
        with _lock:
            return 200, 'text/plain', ''.join(h + '\n' for h in _hits).encode()
    if request.method != 'GET' or not request.query:
        return 400, 'text/plain', b'no event'
    line = urllib.parse.urlencode(request.query)
    with _lock:
        _hits.append(line)
        os.makedirs(os.path.dirname(LOG), exist_ok=True)
        with open(LOG, 'a') as f:
            f.write(line + '\n')
    return 200, 'text/plain', ('event %s/%s kept\n' % (request.query.get('event_category'),
                                                       request.query.get('event_action'))).encode()
