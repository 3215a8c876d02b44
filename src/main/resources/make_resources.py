#!/usr/bin/env python3
"""Writes the placeholder resources beside this script: python3 make_resources.py

Formats (as Resources, SpriteBank, Gfx.loadFont, SoundChannelPool, WireReader and LevelLoader read them):
  /b<n> data: int32 byte count, then the bytes.  /x<n>, /f<n>: int32 byte count, then big-endian ints.
  /b1  rows of 6 ints [blob, string, sprite, sound, font, type5]; row r owns ids [row r, row r+1).
       Group 2 (asked for on every screen) owns every string, sprite, sound and font; the last row holds the totals.
  /b2  one int per row; bit 0 gives the row's atlas pages an M3G texture.
  /x2  494 sprites x 9 ints [page, w, h, srcX, srcY, wAdj, hAdj, offX, offY]; every sprite sits at (0,0) of its page.
  /a<n> flat one-colour PNG pages, as large as their largest sprite.   /f<n> [1, face|style|size|shadow, colour, shadow].
  /t2  the 6 strings (DataOutput.writeUTF).   /x1 MIME kind per sound (2 = WAV).   /s<n> silent 16-bit mono WAV.
  /b3-/b16 sprite sizes {name: int32[w, h, offX, offY]}; /b17 {materials, blocks, damageFactors}; /b18 {blocks};
  /b23-/b32 levels 1-10. Wire values: 0x71 string, 0x10/0x12 int, 0x02 float, 0x52 int32 array, 0x28 list, 0x2A map.
World units: y grows down, the built-in ground's top is y=0; a sprite pixel is 0.05 units, shapes are 92% of the sprite.
"""
import os, struct, zlib

OUT = os.path.dirname(os.path.abspath(__file__))


def put(name, data):
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(data)


def ints(values):
    body = struct.pack('>%di' % len(values), *values)
    return struct.pack('>i', len(body)) + body


def varint(n):
    out = [n & 0x7F]
    n >>= 7
    while n:
        out.insert(0, 0x80 | (n & 0x7F))
        n >>= 7
    return bytes(out)


def wire(v):
    if isinstance(v, str):
        return b'\x71' + varint(len(v)) + v.encode('ascii')
    if isinstance(v, int):
        return b'\x10' + struct.pack('>b', v) if -128 <= v < 128 else b'\x12' + struct.pack('>i', v)
    if isinstance(v, float):
        return b'\x02' + struct.pack('>f', v)
    if isinstance(v, tuple):
        return b'\x52' + varint(len(v)) + struct.pack('>%di' % len(v), *v)
    if isinstance(v, list):
        return b'\x28' + varint(len(v)) + b''.join(wire(x) for x in v)
    return b'\x2A' + varint(len(v)) + b''.join(wire(k) + wire(x) for k, x in v.items())


def blob(n, doc):
    body = wire(doc)
    put('b%d' % n, struct.pack('>i', len(body)) + body)


def png(w, h, rgb):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xFFFFFFFF)
    rows = (b'\x00' + bytes.fromhex('%06x' % rgb) * w) * h
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))


def wav(samples):
    data = b'\x00\x00' * samples
    fmt = struct.pack('<HHIIHH', 1, 1, 8000, 16000, 2, 16)
    return (b'RIFF' + struct.pack('<I', 36 + len(data)) + b'WAVEfmt ' + struct.pack('<I', 16) + fmt
            + b'data' + struct.pack('<I', len(data)) + data)


# --- Start-up tables: 37 group rows plus the totals row; group 2 owns everything. ---
TOTALS = [293, 6, 494, 34, 6, 4]
put('b1', ints([0] * 18 + TOTALS * 35))
put('b2', ints([1 if r == 2 else 0 for r in range(38)]))

# --- Sprites. Page colours; then (first id, last id, page, w, h) for the ids the code draws. ---
PAGES = [0x8B5A2B, 0x404040, 0xF08020, 0xD0A060, 0xF0D040, 0xE0E0E0, 0x203060,
         0x308030, 0x80B0E0, 0x7040A0, 0x606060, 0x70A8D8, 0xC040C0]
UI = [(271, 271, 1, 113, 69), (272, 274, 1, 30, 30),                      # loading popup, spinner
      (275, 276, 2, 40, 40), (277, 277, 2, 50, 50), (278, 278, 2, 60, 60), (279, 279, 2, 50, 50),
      (280, 281, 2, 40, 40), (282, 282, 3, 11, 16), (283, 284, 2, 50, 50), (285, 285, 2, 40, 40),
      (286, 286, 3, 60, 30), (287, 290, 3, 120, 40), (291, 294, 3, 60, 20),    # results badges, stars
      (295, 295, 3, 19, 27), (296, 296, 3, 30, 27), (297, 300, 3, 19, 27), (301, 301, 3, 30, 27),
      (302, 302, 3, 19, 27), (303, 303, 3, 11, 44), (304, 304, 3, 256, 44), (305, 305, 3, 11, 44),
      (306, 306, 3, 100, 60), (307, 307, 3, 80, 60), (308, 308, 2, 40, 40),
      (358, 359, 2, 50, 50), (360, 360, 2, 40, 40), (361, 367, 4, 44, 52), (368, 370, 4, 40, 10),
      (371, 371, 5, 200, 80), (372, 372, 2, 80, 80), (373, 384, 7, 60, 80), (385, 386, 4, 13, 10),
      (387, 388, 4, 150, 6), (389, 390, 5, 200, 100), (391, 396, 6, 480, 240), (397, 397, 7, 64, 32),
      (398, 403, 7, 128, 32), (404, 421, 7, 64, 16), (422, 422, 2, 50, 50), (423, 427, 8, 293, 140),
      (483, 485, 4, 12, 34), (486, 486, 4, 16, 16), (487, 487, 4, 32, 32), (488, 488, 4, 60, 20),
      (489, 489, 4, 40, 40), (490, 490, 4, 12, 12), (491, 491, 10, 200, 150), (492, 492, 11, 256, 240),
      (493, 493, 11, 144, 240), (155, 156, 0, 30, 30)]
for base in (428, 437, 447, 456, 465, 474):       # episode cards: BL B BR L R TL T TR title
    UI += [(base, base, 9, 16, 16), (base + 1, base + 1, 9, 12, 16), (base + 2, base + 2, 9, 16, 16),
           (base + 3, base + 4, 9, 16, 12), (base + 5, base + 5, 9, 16, 16), (base + 6, base + 6, 9, 12, 16),
           (base + 7, base + 7, 9, 16, 16), (base + 8, base + 8, 9, 120, 30)]
# Level sprites: name -> (sprite id in ObjectIdTable, w, h); also the /b3 size table.
LEVEL_SPRITES = {'BIRD_BLUE': (1, 24, 24), 'BIRD_RED': (2, 40, 40), 'BIRD_YELLOW': (3, 40, 40),
                 'BIRD_GREY': (4, 48, 48), 'BIRD_GREEN': (5, 44, 44), 'PIGLETTE_MEDIUM_01': (11, 60, 60),
                 'PIGLETTE_SMALL_01': (14, 40, 40), 'DROPPABLE_EGG': (16, 24, 30),
                 'BIRD_GREEN_FLYING': (26, 44, 44), 'BIRD_GREEN_SPECIAL': (27, 44, 44), 'BIRD_GREY_1': (29, 48, 48),
                 'BIRD_GREY_3': (30, 48, 48), 'BLOCK_ROCK_1_3': (37, 25, 100), 'BLOCK_ROCK_1_2': (38, 200, 25),
                 'BLOCK_ROCK_1_1': (39, 50, 50), 'BLOCK_WOOD_1_3': (43, 25, 100), 'BLOCK_WOOD_1_2': (44, 200, 25),
                 'BLOCK_WOOD_1_1': (45, 50, 50)}
UI += [(i, i, 0, w, h) for i, w, h in LEVEL_SPRITES.values()]
sprites = [[12, 16, 16]] * 494                                  # ids no code draws: 16x16 on page 12
for first, last, page, w, h in UI:
    for i in range(first, last + 1):
        sprites[i] = [page, w, h]
for i in range(1, 271):                                         # other level/particle sprites
    if sprites[i][0] == 12:
        sprites[i] = [0, 32, 32]
put('x2', ints([v for p, w, h in sprites for v in (p, w, h, 0, 0, 0, 0, 0, 0)]))
for page, rgb in enumerate(PAGES):
    used = [(w, h) for p, w, h in sprites if p == page]
    put('a%d' % page, png(max(w for w, h in used), max(h for w, h in used), rgb))

# --- Fonts 1-5: system fonts (face 0, style bit 1 bold, size 8 small/0 medium/16 large, 0x100 shadow). ---
for n, bits in ((1, 0x108), (2, 0x108), (3, 0x101), (4, 0x111), (5, 0x108)):
    put('f%d' % n, ints([1, bits, 0xFFFFFF, 0x000000]))

# --- Strings 0-5 (1, 3, 4 and 5 are the About text). ---
put('t2', b''.join(struct.pack('>H', len(s)) + s.encode('ascii') for s in
                   ('Game', 'Version', 'Text', 'Credits', 'Programming and design', 'Placeholder art and sound')))

# --- Sounds: the code plays ids 1-32 (4 is the looped music). ---
put('x1', ints([2 if 1 <= i <= 32 else 0 for i in range(34)]))
for i in range(1, 33):
    put('s%d' % i, wav(400))

# --- Sprite size tables, materials and block kinds. ---
blob(3, {k: (w, h, 0, 0) for k, (i, w, h) in LEVEL_SPRITES.items()})
for n in range(4, 17):
    blob(n, {})
MATERIALS = {'wood': {'restitution': 0.2, 'friction': 0.8, 'density': 1.0, 'defence': 1.0, 'strength': 6.0},
             'rock': {'restitution': 0.1, 'friction': 1.0, 'density': 2.5, 'defence': 3.0, 'strength': 15.0},
             'bird': {'restitution': 0.3, 'friction': 1.0, 'density': 3.0, 'defence': 0.0, 'strength': 10.0},
             'pig': {'restitution': 0.2, 'friction': 0.8, 'density': 1.0, 'defence': 0.5, 'strength': 3.0}}
BLOCKS = {}
for m, M in (('wood', 'WOOD'), ('rock', 'ROCK')):
    for shape, n in (('Box', 1), ('Plank', 2), ('Post', 3)):
        BLOCKS[m.capitalize() + shape] = {'sprite': 'BLOCK_%s_1_%d' % (M, n), 'material': m}
BLOCKS['Pig'] = {'sprite': 'PIGLETTE_SMALL_01', 'material': 'pig', 'type': 'circle', 'levelGoal': 'true'}
BLOCKS['PigBig'] = {'sprite': 'PIGLETTE_MEDIUM_01', 'material': 'pig', 'type': 'circle', 'levelGoal': 'true'}
BIRDS = {'R': ('RedBird', 'BIRD_RED'), 'Y': ('YellowBird', 'BIRD_YELLOW'), 'B': ('SmallBlueBird', 'BIRD_BLUE'),
         'K': ('BlackBird', 'BIRD_GREY'), 'G': ('BoomerangBird', 'BIRD_GREEN'), 'W': ('BasicBird2', 'BIRD_GREEN_FLYING')}
SPARE = {kind: {'sprite': spr, 'material': 'bird', 'type': 'circle', 'controllable': 'true'} for kind, spr in BIRDS.values()}
# The egg is made in flight, after the level's load has let go of the materials: it needs its own density to fall.
SPARE['EggGranade'] = {'sprite': 'DROPPABLE_EGG', 'material': 'bird', 'type': 'circle', 'specialty': 'BOMB', 'density': 3.0}
blob(17, {'materials': MATERIALS, 'blocks': BLOCKS, 'damageFactors': {}})
blob(18, {'blocks': SPARE})

# --- Levels 1-10: birds (R red, Y yellow, B small blue, K black, G boomerang, W white) from x=0 leftwards,
# the first one sets the slingshot; blocks "kind x surface-y" (w/r wood/rock, B box, L plank, P post; p pig, G big pig).
SIZE = {'B': (2.3, 2.3), 'L': (9.2, 1.15), 'P': (1.15, 4.6), 'p': 0.92, 'G': 1.38}
LEVELS = [('RRR', 'wP 26.5 0;wP 33.5 0;wL 30 -4.6;p 30 0'),
          ('RYR', 'wB 28.8 0;wB 31.2 0;wL 30 -2.3;p 30 -3.45;wP 36 0'),
          ('BBR', 'rP 26.5 0;rP 33.5 0;wL 30 -4.6;p 30 0;p 30 -5.75'),
          ('KRR', 'rB 27.6 0;rB 32.4 0;rL 30 -2.3;p 30 0;G 36 0'),
          ('GYR', 'rB 28 0;rB 28 -2.3;p 32 0;wB 34.5 0;p 34.5 -2.3'),
          ('WRR', 'wP 26.5 0;wP 33.5 0;wL 30 -4.6;p 28.5 0;p 31.5 0;wB 30 -5.75'),
          ('RYB', 'wP 24 0;wP 29 0;wL 26.5 -4.6;p 26.5 0;rP 34.5 0;rP 39.5 0;rL 37 -4.6;p 37 0'),
          ('KYW', 'rP 26.5 0;rP 33.5 0;wL 30 -4.6;G 30 0;wB 30 -5.75;p 30 -8.05'),
          ('GBK', 'wB 27.5 0;wB 27.5 -2.3;wB 32.5 0;wB 32.5 -2.3;rL 30 -4.6;p 30 0;p 30 -5.75'),
          ('RYBKGW', 'rP 24 0;rP 31 0;wL 27.5 -4.6;p 27.5 0;wP 34 0;wP 41 0;rL 37.5 -4.6;G 37.5 0;p 37.5 -5.75')]
KINDS = {'B': 'Box', 'L': 'Plank', 'P': 'Post'}
# Three-star scores of levels 1-10 (ThreeStarScores.tableC); targets are worth enough that winning with the first bird
# gives three stars, with the second bird two (the silver score is 6000 lower), and later one.
GOLD = [37000, 44000, 48000, 54000, 45000, 52000, 42000, 43000, 52000, 41000]


def camera(px):
    return {'s40': {'screenWidth': 1024, 'screenHeight': 768, 'sx': 1.0, 'sy': 1.0, 'px': px, 'py': -250.0}}


for n, (birds, layout) in enumerate(LEVELS):
    world, xs = [], []
    pigs = layout.count('p') + layout.count('G')
    worth = max(5000, -(-(GOLD[n] - 6000 - 10000 * (len(birds) - 2)) // pigs // 1000) * 1000)
    for i, b in enumerate(birds):
        kind, spr = BIRDS[b]
        r = LEVEL_SPRITES[spr][1] * 0.023
        world.append({'name': 'bird%d' % (i + 1), 'definition': kind, 'x': -2.6 * i + 0.0, 'y': -r - 0.01,
                      'angle': 0.0, 'startNumber': i + 1})
    for i, item in enumerate(layout.split(';')):
        kind, x, base = item.split()
        x, base = float(x), float(base)
        if kind in ('p', 'G'):
            name, y = ('Pig' if kind == 'p' else 'PigBig'), base - SIZE[kind]
        else:
            name, y = ('Wood' if kind[0] == 'w' else 'Rock') + KINDS[kind[1]], base - SIZE[kind[1]][1] / 2
        world.append({'name': 'block%d' % (i + 1), 'definition': name, 'x': x, 'y': y - 0.01, 'angle': 0.0})
        if kind in ('p', 'G'):
            world[-1]['destroyedScoreInc'] = worth
        xs.append(x)
    blob(23 + n, {'world': world, 'castleCameraData': camera((min(xs) + max(xs)) * 10.0),
                  'birdCameraData': camera(-100.0), 'joints': []})
