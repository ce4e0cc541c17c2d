"""Stand-in for the maker's app-promotion server (manifest meta-data ServerBaseUrl): keeps each
promotion call /f/<bundle>/<language>/[<udid>/]?bundleID=..&platform=.. (GET /calls lists them),
and answers /news/?bundleID=.. with a news page for that app."""
import html
import json
import threading

HOSTS = ['promotion.sample-vendor.example']
_calls = []
_lock = threading.Lock()


def handle(request):
    parts = [p for p in request.path.split('/') if p]
    if parts[:1] == ['calls']:
        with _lock:
            return 200, 'application/json', json.dumps(_calls).encode()
    if parts[:1] == ['news']:
        app = html.escape(request.query.get('bundleID', ''))
        return 200, 'text/html', ('<html><body><h3>News</h3><p>No news for %s yet.</p></body></html>' % app).encode()
    if parts[:1] == ['f'] and len(parts) >= 3 and 'bundleID' in request.query:
        call = {'bundle': parts[1], 'language': parts[2], 'udid': parts[3] if len(parts) > 3 else None,
                'bundleID': request.query['bundleID'], 'platform': request.query.get('platform')}
        with _lock:
            _calls.append(call)
        return 200, 'application/json', json.dumps(call).encode()
    return 404, 'text/plain', b'unknown promotion path'
