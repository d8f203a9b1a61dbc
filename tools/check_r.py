#!/usr/bin/env python3
"""Lists every R.<type>.<name> that src/main/java and pending/ use from the app's R package and that the R.java
made by tools/aapt.sh lacks. Run after `mvn compile` (or tools/aapt.sh); exits 1 when a name is missing."""
import os, re, sys

root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
r_java = os.path.join(root, 'target/generated-sources/r/com/obnevio/oldEverTask/R.java')
have, cls = set(), None
for line in open(r_java):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        cls = m.group(1)
    m = re.match(r'\s*public static (?:final )?int(?:\[\])? (\w+)', line)
    if m and cls:
        have.add((cls, m.group(1)))
ref = re.compile(r'(?<![\w.])(?:com\.obnevio\.oldEverTask\.)?R\.(\w+)\.(\w+)')
missing = {}
for base in ('src/main/java', 'pending'):
    for d, _, fs in os.walk(os.path.join(root, base)):
        for f in fs:
            if f.endswith(('.java', '.kt')):
                p = os.path.join(d, f)
                text = open(p, encoding='utf-8', errors='replace').read()
                if not re.search(r'^import com\.obnevio\.oldEverTask\.R\b', text, re.M) and 'com.obnevio.oldEverTask.R.' not in text:
                    continue
                for m in ref.finditer(text):
                    if (m.group(1), m.group(2)) not in have:
                        missing.setdefault(m.group(1) + '.' + m.group(2), os.path.relpath(p, root))
for k in sorted(missing):
    print('missing R.%s (%s)' % (k, missing[k]))
print('%d missing' % len(missing))
sys.exit(1 if missing else 0)
