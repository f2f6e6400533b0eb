#!/usr/bin/env python3
"""Finds the files of the tree that compile today and writes them into pom.xml's compiler <includes>.

usage: python3 .ci/compile-set.py [--check]
It builds the R classes and unpacks the AARs in /tmp/compile-set-<hash of the tree's path> (Maven), then compiles every file of
src/main/java and stubs/lib with javac, drops each file that has an error, and compiles again, until what
is left compiles whole (a closed set: nothing in it needs a dropped file). The set goes between the
BEGIN/END compile-set markers of pom.xml, a directory as dir/*.java where all its files are in.
The test side (stubs/native, stubs/devices, src/test/java) is then compiled against that set the same way:
what compiles goes into <testIncludes> (BEGIN/END test-set), and robolectric.properties' shadows= lists the
shadows that compiled. --check only prints the counts.
"""
import collections, glob, hashlib, os, re, shutil, subprocess, sys

TOP = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = '/tmp/compile-set-' + hashlib.md5(TOP.encode()).hexdigest()[:8]  # one per tree: copies don't collide
ROOTS = [os.path.join(TOP, 'src/main/java'), os.path.join(TOP, 'stubs/lib')]
TEST_ROOTS = [os.path.join(TOP, d) for d in ('src/test/java', 'stubs/native', 'stubs/devices')]
PROPS = os.path.join(TOP, 'src/test/resources/robolectric.properties')
ERR = re.compile(r'^(/\S+?\.java):\d+: error: ')


def run(cmd, **kw):
    return subprocess.run(cmd, cwd=TOP, capture_output=True, text=True, **kw)


def closed_set(files, extra, cp, out):
    """Drops the files with errors until the rest compiles whole."""
    while files:
        shutil.rmtree(out, ignore_errors=True)
        with open(OUT + '/files.txt', 'w') as f:
            f.write('\n'.join(sorted(files) + extra))
        r = run(['javac', '-d', out, '-cp', cp, '-sourcepath', OUT + '/empty', '-proc:none', '-nowarn',
                 '-encoding', 'UTF-8', '--release', '17', '-Xmaxerrs', '100000', '@' + OUT + '/files.txt'])
        bad = set(m.group(1) for m in map(ERR.match, r.stderr.splitlines()) if m)
        print(f'{len(files)} files, {len(bad)} with errors', flush=True)
        if r.returncode == 0 or not bad & files:
            if r.returncode:
                sys.exit(r.stderr[-3000:])
            break
        files -= bad
    return files


def includes(files, roots):
    """Include patterns, relative to each root: dir/*.java where a directory is whole."""
    lines = []
    for root in roots:
        bydir = collections.defaultdict(list)
        for p in files:
            if p.startswith(root + '/'):
                bydir[os.path.dirname(os.path.relpath(p, root))].append(os.path.relpath(p, root))
        for d in sorted(bydir):
            if len(glob.glob(os.path.join(root, d, '*.java'))) == len(bydir[d]):
                lines.append(f'{d}/*.java')
            else:
                lines.extend(sorted(bydir[d]))
    return '\n'.join(f'            <include>{l}</include>' for l in lines)


def main():
    r = run(['mvn', '-B', '-q', 'generate-sources', 'dependency:build-classpath', '-Dbuild.dir=' + OUT,
             '-Dmdep.outputFile=' + OUT + '/cp.txt', '-Dmdep.includeScope=compile'])
    if r.returncode:
        sys.exit(r.stdout + r.stderr)
    cp = OUT + '/classes:' + open(OUT + '/cp.txt').read().strip()
    rfiles = glob.glob(OUT + '/generated-sources/r/**/*.java', recursive=True)
    files = set(p for root in ROOTS for p in glob.glob(root + '/**/*.java', recursive=True))
    os.makedirs(OUT + '/empty', exist_ok=True)
    files = closed_set(files, rfiles, cp, OUT + '/out')
    r = run(['mvn', '-B', '-q', 'dependency:build-classpath', '-Dbuild.dir=' + OUT,
             '-Dmdep.outputFile=' + OUT + '/testcp.txt', '-Dmdep.includeScope=test'])
    if r.returncode:
        sys.exit(r.stdout + r.stderr)
    testcp = OUT + '/out:' + OUT + '/classes:' + OUT + '/test-classes:' + open(OUT + '/testcp.txt').read().strip()
    tests = set(p for root in TEST_ROOTS for p in glob.glob(root + '/**/*.java', recursive=True))
    tests = closed_set(tests, [], testcp, OUT + '/test-out')
    if '--check' in sys.argv:
        return
    pom = open(os.path.join(TOP, 'pom.xml')).read()
    for marker, text in (('compile-set', includes(files, ROOTS)), ('test-set', includes(tests, TEST_ROOTS))):
        pom = re.sub(r'(<!-- BEGIN %s -->\n).*?([ \t]*<!-- END %s -->)' % (marker, marker),
                     lambda m: m.group(1) + (text + '\n' if text else '') + m.group(2), pom, flags=re.S)
    open(os.path.join(TOP, 'pom.xml'), 'w').write(pom)
    shadows = []
    for p in sorted(tests):
        src = open(p, encoding='utf-8', errors='replace').read()
        if '@Implements' in src:
            pkg = re.search(r'^package\s+([\w.]+);', src, re.M).group(1)
            shadows.append(pkg + '.' + os.path.basename(p)[:-5])
    props = open(PROPS).read()
    props = re.sub(r'^shadows=(?:.*\\\n)*.*\n?', '', props, flags=re.M)
    if shadows:
        props = props.rstrip('\n') + '\nshadows=' + ',\\\n        '.join(shadows) + '\n'
    open(PROPS, 'w').write(props)
    print(f'{len(files)} files in the build, {len(tests)} test files, {len(shadows)} shadows')


if __name__ == '__main__':
    main()
