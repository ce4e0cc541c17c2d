"""Stand-in for the keyboard theme server (theme lists, categories, download counter) and the
image hosts of the theme store. Answers are computed from data/store/themes.json and the
request: recommended, newest first, most downloaded first, by tag, related; pages of 10."""
import json
import os
import threading

HOSTS = ['keyboard-api.example', 'theme-api.example', 'api.sampleapps.example',
         'keyboard-themes.example', 'themes-cdn.example']
DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'data', 'store')
with open(os.path.join(DATA, 'themes.json')) as f:
    STORE = json.load(f)
COUNTS = {}  # prj_code -> downloads counted since start
LOCK = threading.Lock()


def downloads(theme):
    return theme['downloads'] + COUNTS.get(theme['prj_code'], 0)


def out(themes):
    return [dict([(k, v) for k, v in t.items() if k != 'added'], downloads=downloads(t)) for t in themes]


def page(themes, query):
    n = int(query.get('page') or 1)
    return out(themes[(n - 1) * 10:n * 10])


def answer(data, status=200):
    return status, 'application/json', json.dumps(data).encode()


def handle(request):
    path, query, themes = request.path.rstrip('/'), request.query, STORE['themes']
    if path.startswith('/img/'):
        name = os.path.basename(path)
        if os.path.isfile(os.path.join(DATA, 'img', name)):
            with open(os.path.join(DATA, 'img', name), 'rb') as f:
                return 200, 'image/png', f.read()
        return 404, 'text/plain', b'no image ' + name.encode()
    if path == '/keyboard/add_downloads':
        code = query.get('prj_code', '')
        if not any(t['prj_code'] == code for t in themes):
            return answer({'error': 'unknown prj_code'}, 404)
        with LOCK:
            COUNTS[code] = COUNTS.get(code, 0) + 1
        return answer({'prj_code': code, 'downloads': [downloads(t) for t in themes if t['prj_code'] == code][0]})
    if not query.get('bundle_id') or not query.get('version'):
        return answer({'error': 'bundle_id and version are required'}, 400)
    if path == '/keyboard/category':
        return answer(STORE['categories'])
    if path == '/keyboard/recommend':
        return answer(out([t for t in themes if t.get('recommend_cover_url')]))
    if path == '/keyboard/recent':
        return answer(page(sorted(themes, key=lambda t: t['added'], reverse=True), query))
    if path == '/keyboard/hot':
        return answer(page(sorted(themes, key=downloads, reverse=True), query))
    if path == '/keyboard/tag':
        return answer(page([t for t in themes if query.get('tag') in t['tags']], query))
    if path == '/keyboard/related':
        asked = [t for t in themes if t['bundle_id'] == query.get('theme')]
        tags = set(asked[0]['tags'][:1]) if asked else set()
        return answer(out([t for t in themes if t not in asked and tags & set(t['tags'])][:10]))
    return 404, 'text/plain', b'unknown path ' + path.encode()
