"""Rewrites the AARs' resources (copies under target/aar-res) into forms that aapt1 accepts."""
import os, re, sys

root = sys.argv[1]
files = [os.path.join(d, f) for d, _, fs in os.walk(root) for f in fs if f.endswith('.xml')]
text = {f: open(f, encoding='utf-8').read() for f in files}

# <macro> is newer than aapt1: inline each @macro/x and drop the definitions.
macros = {}
macro_re = re.compile(r'\s*<macro name="([^"]+)">(.*?)</macro>', re.S)
for f, s in text.items():
    for name, value in macro_re.findall(s):
        macros[name] = value.strip()
    text[f] = macro_re.sub('', s)
macro_ref = re.compile(r'@macro/([\w.]+)')
for f, s in text.items():
    while macro_ref.search(s):
        s = macro_ref.sub(lambda m: macros[m.group(1)], s)
    text[f] = s

attr_re = re.compile(r'<attr\b[^>]*?(?:/>|>.*?</attr>)', re.S)

def fix_styleable(m):
    seen, parts, last = set(), [], 0
    body = m.group(0)
    for a in attr_re.finditer(body):
        name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
        parts.append(body[last:a.start()])
        last = a.end()
        if name in seen or name == 'android:lStar':
            continue
        seen.add(name)
        parts.append(re.sub(r'\s+format="[^"]*"', '', a.group(0)) if name.startswith('android:') else a.group(0))
    parts.append(body[last:])
    return ''.join(parts)

for f, s in text.items():
    folder = os.path.basename(os.path.dirname(f))
    if folder.startswith('values'):
        s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
        s = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', s)
        s = re.sub(r'<declare-styleable\b.*?</declare-styleable>', fix_styleable, s, flags=re.S)
    elif folder.startswith('layout'):
        s = s.replace('"@id/', '"@+id/')
    open(f, 'w', encoding='utf-8').write(s)
