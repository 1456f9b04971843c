"""Writes the README's list of files left out of the build from the pom's compiler excludes."""
import re

pom = open('pom.xml').read()
files = re.findall(r'<exclude>(.*?)</exclude>', pom)
readme = open('README.md').read()
start = readme.index('<!-- excluded -->')
end = readme.index('<!-- /excluded -->')
listing = ''.join('- `src/main/java/%s`\n' % f for f in files)
open('README.md', 'w').write(readme[:start] + '<!-- excluded -->\n' + listing + readme[end:])
