#!/usr/bin/env python3
"""Writes the resource files of the `unnamed` version (unnamed.GameMidlet) into src/main/resources.

Paths are "/" + "btisfx"[category] + id (ResourceLoader.buildPath); the root version's files end in
a variant letter, these do not. Every /b, /x and /f file starts with its byte count. Content is the
plainest working form: one-colour images in the sprite table's size, silent sounds, short
placeholder labels, small levels. Standard library only: python3 tools/make_unnamed_resources.py
"""
import os
import re
import struct
import sys

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from resources import (archive, background_layer, base128, blank_png, blob, image_data,  # noqa: E402
                       int_table, silent_midi, tile_data, write_utf)

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")
W, H = 240, 320                 # GraphicsContext.setTarget(0) always draws on 240 x 320
LEVELS = 20                     # AbstractLevelScreen count of every game type

# ---------------------------------------------------------------------------------------------
# Load groups (/b1, ResourceLoader.nextIndex): group g of category c is the ids from row g to
# row g + 1 of column c. Groups 1-5 are the game types (rank 1 + type), 9 intro and title, 12 map
# and menus; 6, 7, 8, 10 and 11 load in every state. Images (column 2) by group:
IMAGE_GROUPS = [(1, 1), (1, 34), (34, 101), (101, 142), (142, 245), (245, 482), (482, 482),
                (482, 482), (482, 482), (482, 493), (493, 617), (617, 617), (617, 661)]
STRINGS = 282                   # ids 0-281, all in group 10 (one file /t10)
FONTS = 30                      # ids 1-29 in group 10
# Sounds load when played, and categories b and x are never cached, so their columns stay empty.


def index_table():
    rows = []
    starts = [first for first, _ in IMAGE_GROUPS] + [IMAGE_GROUPS[-1][1]]
    for row, image in enumerate(starts):
        rows += [0, 0 if row <= 10 else STRINGS, image, 1, 1 if row <= 10 else FONTS, 0]
    return int_table(rows)


# ---------------------------------------------------------------------------------------------
# Images: id -> (width, height, 0xAARRGGBB). The sprite table /x0 gets (id, 0, 0, width, height).
IMAGES = {}


def img(ids, w, h, argb):
    for i in ids:
        IMAGES[i] = (w, h, argb)


def fill(first, end, w, h, argb):
    """Every id of a group's range that nothing more specific sets (ids computed as base + frame)."""
    img([i for i in range(first, end) if i not in IMAGES], w, h, argb)


# Group 1, hex board (BoardRenderer): 1 backdrop tile, 2-5 edges (top, bottom, left, right), 6 cell,
# 7 + cell type - 2 the cells (types 2 wall, 3, 4 bomb, 5-10 pieces; +7 flagged), 23-32 clear
# frames, 33 goal icon.
img([1], 16, 16, 0xFF203040)
img([2, 3], W, 4, 0xFF8090A0)
img([4, 5], 4, H, 0xFF8090A0)
img([7], 44, 44, 0xFF505050)
img([8], 44, 44, 0xFF909090)
img([9], 44, 44, 0xFF200000)
for n, argb in enumerate([0xFFD04040, 0xFF40B040, 0xFF4060D0, 0xFFD0C040, 0xFFB040B0, 0xFF40C0C0]):
    img([10 + n], 44, 44, argb)
    img([17 + n], 44, 44, argb | 0x00303030)
img(range(23, 33), 44, 44, 0x80FFFFFF)
img([6], 50, 50, 0xFF2A3A50)
img([33], 16, 16, 0xFFE0C040)
fill(1, 34, 16, 16, 0xFF808080)
# Group 2, ants (LevelScreen, WorldMap, Mouse, GameRenderer): 34 ground tile, 40-48 placed
# ground images (their masks are /b2-/b10), 49 shadow, 50-85 ant frames (drawn at x - 8),
# 86 label, 87-89 food, 90 berry, 91-94 nest marker, 95-100 scent rings.
img([34], 16, 16, 0xFF305020)
img(range(40, 46), 80, 80, 0xFF605040)
img([46, 47], 80, 80, 0xFF204080)
img([48], 16, 16, 0xFF806020)
img([49], 16, 16, 0x40000000)
img(range(50, 86), 16, 16, 0xFF101010)
img([86], 12, 12, 0xFFFFFFFF)
img(range(87, 90), 10, 10, 0xFFE0E040)
img([90], 12, 12, 0xFFC02040)
img(range(91, 95), 16, 16, 0xFFA07030)
img(range(95, 101), 12, 12, 0x60FFFFFF)
fill(34, 101, 16, 16, 0xFF808080)
# Group 3, stones (SceneRenderer, Effects): 105-128 effect frames, 129-133 badges, 134-139
# outline marks of the picked stone.
img(range(105, 129), 16, 16, 0xA0FFFF80)
img(range(129, 134), 24, 24, 0xFFE0C040)
img(range(134, 140), 6, 6, 0xFFFFFFFF)
fill(101, 142, 16, 16, 0xFF808080)
# Group 4, garden (GardenScene, SpriteRenderer): 142 ground tile, 145-156 ground images (masks
# /b11-/b22: 145-147 rich, 148-151 barren, 152-155 water, 156 the pen), 157-165 bird glows and
# 166-202 birds (33 x 33 regions), 203-220 trees (drawn at x - 43, y - 51), 221-225 seeds,
# 226-238 effects.
img([142], 16, 16, 0xFF406030)
img(range(145, 148), 80, 80, 0xFF507040)
img(range(148, 152), 80, 80, 0xFF706050)
img(range(152, 156), 80, 80, 0xFF3050A0)
img([156], 80, 80, 0xFF90B040)
img(range(157, 166), 33, 33, 0x40000000)
img(range(166, 203), 33, 33, 0xFF202020)
img(range(203, 212), 86, 60, 0xC0306020)
img([212], 86, 60, 0xC0604020)
img([213], 40, 30, 0xFF30A030)
img([214], 40, 30, 0xFF207020)
img(range(215, 221), 86, 60, 0xC0306020)
img(range(221, 226), 6, 8, 0xFFE04040)
img(range(226, 239), 16, 16, 0xA0FFFFFF)
fill(142, 245, 16, 16, 0xFF808080)
# Group 5, tilt (GameScene, Sprite, Herd, Drifter): 245-246 herd parts, trail markers (16 and 8
# frames), the player drawn as 88 x 88 frames at x - 44 (263, 327, 359; overlays 279, 343),
# creatures 375-468, marker frames 469-474, debris 475-481.
img([245, 246], 12, 12, 0xFFFFE060)
for base in (263, 327, 359):
    img(range(base, base + 16), 88, 88, 0x604060C0)
for base in (279, 343):
    img(range(base, base + 8), 88, 88, 0x00000000)
img(range(375, 383), 24, 24, 0xFFC04040)
img(range(383, 415), 16, 16, 0xFFC08040)
img([415, 416], 46, 48, 0x80C04040)
img(range(417, 433), 32, 32, 0xFF8040C0)
img(range(441, 457), 24, 24, 0xFFC0C040)
img(range(460, 469), 16, 16, 0xFF40C0C0)
img(range(469, 475), 16, 16, 0xFFFFFFFF)
img(range(475, 482), 8, 8, 0xC0FFFFFF)
fill(245, 482, 12, 12, 0xFFA0A0C0)
# Group 9, title (482, GameScreen2 state 5) and the intro picture the script /x5 shows (483).
img([482], 200, 120, 0xFF304870)
img([483], 120, 80, 0xFF607090)
# Group 10, in every state: nine-slice frames (PageBuilder) 493 body (3 x 2), 499 button,
# 508 pressed button, 524 dialog, 533 page; 517-523 loading and time bar; 542-553 scroll bars;
# 554-558 HUD and markup icons; 559-561 level grid; 562-567 soft-key bars; 569-573 menu icons;
# 574-591 the tap hints (inline sprites 5 and 4); 592-616 particle frames (ParticleSystem, Effects).
img(range(493, 499), 8, 8, 0xFFC8D0E0)
img(range(499, 508), 8, 8, 0xFF4060A0)
img(range(508, 517), 8, 8, 0xFF6080C0)
img(range(517, 520), 4, 4, 0xFF40C040)
img(range(520, 523), 4, 4, 0xFF404040)
img([523], 4, 8, 0xFFFFFFFF)
img(range(524, 533), 8, 8, 0xFFD0D0D0)
img(range(533, 542), 8, 8, 0xFF303030)
img(range(542, 545), 5, 5, 0xFFFFFFFF)
img(range(545, 548), 5, 5, 0xFF606060)
img(range(548, 551), 9, 9, 0xFFFFFFFF)
img(range(551, 554), 9, 9, 0xFF606060)
img([554, 556], 16, 16, 0xFFE0C040)
img([555], 8, 8, 0xFFFFFFFF)
img([558], 12, 12, 0xFF40E040)
img([559], 48, 48, 0xFF5080C0)
img([560], 48, 48, 0xFF404860)
img([561], 10, 10, 0xFFE0C040)
for i, argb in zip(range(562, 568), [0xFF3060A0, 0xFFA04040, 0xFFA08030, 0xFF802020, 0xFF408040,
                                     0xFF40A040]):
    img([i], 32, 32, argb)
img(range(569, 574), 24, 24, 0xFFE0E0E0)
img(range(574, 586), 24, 24, 0xC0FFE060)
img(range(586, 592), 48, 40, 0x80FFFFFF)
img(range(592, 597), 16, 16, 0xC0FFFFFF)
img(range(597, 605), 24, 24, 0xC0FFE040)
img([605], 12, 12, 0xFFE0C040)
img(range(606, 611), 24, 24, 0x80FFFFFF)
img(range(611, 617), 16, 16, 0xC0FFFFFF)
fill(493, 617, 16, 16, 0xFF808080)
# Group 12, map: 617-628 unit layers (UnitSprite; 628 home), 629-630 totals icons, 632-641
# variant marks, 640-642 turn counters (StageController), 643-652 tier pictures, 660 the map
# texture that /x6 names (the whole map).
img([617, 618], 32, 32, 0xFF806040)
for t in range(6):
    img([619 + t], 24, 24, [0xFFD04040, 0xFF303030, 0xFF4060D0, 0xFF40B040, 0xFFB040B0, 0xFFE0E0E0][t])
img([625, 626], 12, 12, 0xFFFF4040)
img([628], 32, 32, 0xFFE0E0E0)
img(range(632, 640), 12, 12, 0xFFE0C040)
img([640], 24, 23, 0xFF606060)
img([641], 24, 23, 0xFFE0C040)
img([642], 81, 61, 0xFFE0C040)
img(range(643, 653), 64, 48, 0xFF6080A0)
img([660], W, 480, 0xFF3A6A3A)
fill(617, 661, 16, 16, 0xFF808080)


def sprite_table():
    values = []
    for i in sorted(IMAGES):
        w, h, _ = IMAGES[i]
        values += [i, 0, 0, w, h]
    return int_table(values)


# ---------------------------------------------------------------------------------------------
# Fonts /f1-/f29 (GraphicsContext.loadFont kind 1): FontRenderer with face | style | size and an
# 8-neighbour outline (1024), white on black, so text reads on light and dark frames.
FONT_STYLE = {i: 64 | 8 for i in range(1, FONTS)}          # proportional, small
for i in (3, 5, 23, 25, 29):
    FONT_STYLE[i] = 64 | 1                                  # proportional, bold, medium


def font(i):
    return int_table([1, FONT_STYLE[i] | 1024, 0xFFFFFF, 0x000000])


# ---------------------------------------------------------------------------------------------
# Strings /t10 (readUTF each, ids 0-281). String 3 "0" means left-to-right text. "%U" and "%0U",
# "%1U" ... are TextTable.formatWithArg(s) placeholders.
S = {
    0: "Map", 1: "Options", 2: "Options", 3: "0", 4: "Paused", 5: "More games", 6: "Loading",
    7: "Level", 8: "Well done!", 9: "Help", 10: "Help", 11: "Levels", 12: "Try again",
    13: "Resume", 17: "s", 44: "Stage %0U of %1U done!", 47: "New turns", 48: "Welcome",
    49: "Tap the map to pick your home.", 50: "Home", 51: "%U Unit complete!",
    52: "%U All its levels are done.", 53: "All %U done!", 54: "%0U done, next %1U",
    55: "%0U done, next %1U", 56: "Next goal: %U", 57: "%0U done, next %1U", 60: "Time",
    61: "Moves", 62: "Score", 63: "Goal", 64: "Food", 65: "Time", 66: "Best", 69: "Total",
    115: "Fit the stones", 116: "Unit", 117: "Clear %U cells", 118: "Collect %0U (%2U s)",
    119: "Plant %U seeds", 120: "Bring %U food", 129: "New units!", 138: "Menu",
    139: "You win!", 140: "Almost there!", 141: "Colour gone!", 142: "Board full",
    143: "Bomb cleared", 144: "Caught!", 145: "Time up", 146: "Hurry up!", 147: "Target reached",
    148: "Fill the pen", 149: "Fill every pen", 150: "No seeds left", 151: "No ants left",
    157: "How to play", 158: "drag", 159: "drag", 160: "tilt", 161: "Tilt: steer by %U.",
    162: "Garden help", 163: "Stones help", 164: "Ants help", 165: "Hex help",
    166: "General help", 171: " - ", 194: "Tap to start", 218: "Stones", 219: "Hex",
    220: "Tilt", 221: "Garden", 222: "Ants", 239: "Tilt: off", 240: "Tilt: on", 241: "Sure?",
    246: "Sound: on", 247: "Sound: off", 248: "Reset progress", 249: "Play",
    250: "How to play", 206: "Ants", 195: "Stones", 203: "Garden", 200: "Tilt",
}
for n, i in enumerate(range(193, 185, -1)):              # intro lines (messageStrings)
    S[i] = "Intro %d" % (n + 1)
# How-to-play pages (TextTable.hudStrings: title, then two pages per type) and the tips of the
# first levels (titleStrings, labelStrings, hintStrings, tipStrings, footerStrings).
for name, ids in [("Hex", (199, 198)), ("Ants", (208, 207)), ("Stones", (197, 196)),
                  ("Garden", (205, 204)), ("Tilt", (202, 201))]:
    for page, i in enumerate(ids):
        S[i] = "%s page %d" % (name, page + 1)
for name, ids in [("Hex", range(27, 21, -1)), ("Ants", range(42, 37, -1)),
                  ("Stones", range(21, 18, -1)), ("Garden", range(37, 32, -1)),
                  ("Tilt", (32, 31, 30, 29, 28))]:
    for n, i in enumerate(ids):
        S[i] = "%s tip %d" % (name, n + 1)


def strings():
    return b"".join(write_utf(S.get(i, "T%d" % i)) for i in range(STRINGS))


# ---------------------------------------------------------------------------------------------
# Sounds /s1-/s7 (1 intro, 2 map and menus, 3-7 game types 0-4) and their MIME codes /x1
# (SoundPlayer.mimeType: 1 = audio/midi). MIDI, not WAV: where no audio line exists,
# MicroEmulator's WAV player throws IllegalArgumentException from createPlayer, which
# SoundPlayer.isSupported does not catch; its MIDI player only logs the missing line.
SOUNDS = range(1, 8)

# Intro script /x5 (EffectPlayer.update): time, delay, game type (-1 always), flags (low 4 bits:
# 1 colour, 2 image, 3 text; 32 adds an end position before the duration), duration, then the
# colour or image and a fade-in, or the messageStrings index. The state ends after the last entry.
INTRO = [
    0, 0, -1, 1, 0, 0x102040, 0,
    0, 0, -1, 3, 2000, 0,
    2000, 0, -1, 2, 2000, 483, 400,
    2000, 0, -1, 3 | 32, 0, 60, 2000, 1,
    4200, 0, -1, 0, 0,
]

# Mode 4 emitter layers /x3 (GameScene.loadSprites), six values each: speed/1000, image (0 = one
# pixel), unused, colour, count per 100000 square pixels, sway/100.
EMITTERS = [[300 * (n + 1), 0, 0, 0x6080A0, 8, 100] for n in range(6)]


# ---------------------------------------------------------------------------------------------
# Level tables /b26-/b30 (AbstractLevelScreen.loadValues), 20 levels each.
def hex_row(level):
    # GameScreen3/Board.init: 0 time (unused), 1 cells to clear, 2 smallest group, 3 pieces at
    # start, 4 filled-cell threshold, 5/6 pieces per minute below/above it, 7 extra per minute of
    # play, 8 wall mask, 9 bombs, 10 type-3 cells; then 6 weights of the piece types. Odd levels
    # fill the board within seconds; level 0 has two piece types.
    return [60, 10 + level, 3, 14, 18, 60 if level % 2 == 0 else 300, 80 if level % 2 == 0 else 300,
            5, 0, 1 if level % 5 == 4 else 0, 0,
            1, 1, 1 if level >= 1 else 0, 1 if level >= 5 else 0, 1 if level >= 10 else 0, 0]


def ants_row(level):
    # LevelScreen.onLoad: map /b(31 + n), ants at start, time limit s, berries, ants per berry,
    # food to place, food to bring home: all of it. Even levels end at the first delivery, odd ones
    # run out of time fast.
    food = 1 if level % 2 == 0 else 3
    return [0, 12, 60 if level % 2 == 0 else 5, 1, 3, food, food]


def stones_row(level):
    # Levels.startLevel: time limit s (short on odd levels), background /b(96 + n), stone texture
    # /b(23 + n), unused.
    return [45 if level % 2 == 0 else 5, 0, level % 2, 0]


def garden_row(level):
    # GardenScene map values: 0 seeds per pen, 1 ms a landed seed waits before it grows, 2 seeds
    # per tree, 3 ms between seeds, 4 ms a seed ripens before it drops, 5 birds at most, 6/7 ms
    # between birds (none / all there), 8 bird search, 9 ms scared, 10 bird speed (16.16),
    # 11 pull (16.16), 12 ms a bird follows, 13 ms birds rest after a catch. Odd levels grow one
    # seed and drop it soon.
    return [1, 3000, 3 if level % 2 == 0 else 1, 1000, 6000 if level % 2 == 0 else 2000,
            0 if level < 10 else 1, 4000, 8000, 1, 1500, 65536, 32768, 3000, 1000]


def tilt_row(level):
    # /b30 holds one unused value per level; the levels are /x4.
    return [0]


def tilt_level(level):
    # AccelerationScreen.startLevel, 13 values: 0 unused, 1 area /1000 px^2, 2 time limit s,
    # 3 herd parts, 4 herd spread %, 5 goal (10 parts each), 6-7 and 9-10 creatures of types
    # 2000, 3000, 4000, 5000, 8 and 11 unused, 12 drifters. Only odd levels have a creature.
    return [0, 77, 90 if level % 2 == 0 else 40, 10, 50, 1, 0, level % 2, 0, 0, 0, 0, 0]


def level_table(row, stride):
    values = []
    for level in range(LEVELS):
        r = row(level)
        assert len(r) == stride
        values += r
    return int_table(values)


# ---------------------------------------------------------------------------------------------
# Masks /b2-/b22 (AudioOutput.loadResources): 4 header bytes, u16 width, u16 height, then runs
# alternating clear and set, starting clear (a count of 255 is followed by a u16 count). All are
# 80 x 80: the garden stamps them with the sizes' gcd. /b2-/b10 are ant ground types 40-48
# (/b2 wall, /b10 nest: its top-left 16 x 16), /b11-/b22 garden ground 145-156.
M = 80


def runs(counts):
    out = bytearray()
    for c in counts:
        out += bytes([c]) if c < 255 else bytes([255]) + struct.pack(">H", c)
    return bytes(out)


def mask(counts):
    return blob(b"\x00\x00\x00\x00" + struct.pack(">HH", M, M) + runs(counts))


FULL = [0, M * M]
NEST = [0] + [16, M - 16] * 16                       # set 16 of every row for 16 rows
MASKS = {2: FULL, 10: NEST, 14: FULL, 22: FULL}      # the rest draw nothing


# ---------------------------------------------------------------------------------------------
# Ants map /b31 ("ants" archive). Walls (ground type 40, key 256) fill the screen in 80 x 80
# blocks but the two middle ones; the nest (type 48, key 768) sits at the foot of the open part.
def ants_map():
    walls = [[x, y, 256] for y in range(0, H, M) for x in range(0, W, M)
             if not (x == 80 and y in (80, 160))]
    return archive([
        ("BackgroundLayerData", "background", background_layer(0, 0x305020, 0)),
        ("ImageData", "shadow", image_data([])),
        ("ImageData", "images", image_data(walls + [[112, 216, 768]])),
        ("ImageData", "nest", image_data([])),
        ("ImageData", "berry", image_data([[88, 88, 0]])),
        ("TileData", "food", tile_data([[0] * (W // 16) for _ in range(H // 16)])),
    ])


# Stones: pictures /b23-/b25 (stone textures, board texture), /b51 the cell shape (pixels
# 0xFFFFFFFF set), /b52-/b75 the outline pieces (blank); puzzles /b76-/b95 ("stones": TileData
# "tiles", cell n >= 0 belongs to stone n, the board is all of them); background /b96.
def picture(w, h, argb):
    return blob(struct.pack(">iiii", w, h, 0, 0) + struct.pack(">I", argb & 0xFFFFFFFF) * (w * h))


PUZZLES = [
    [[0, 0, 1, 1],
     [0, 0, 1, 1]],
    [[0, 0, 1],
     [0, 1, 1],
     [2, 2, 2]],
]


def stones_level(level):
    return archive([("TileData", "tiles", tile_data(PUZZLES[level % 2]))])


def stones_background():
    return archive([("BackgroundLayerData", "background", background_layer(0, 0x202040, -1))])


# Garden /b100-/b119 ("garden" archive): barren ground (148, key 3) everywhere but the pen
# (156, key 11) at the top middle; one tree (key 0 -> 205), its foot at the row's x + 43, y + 51.
def garden_level(level):
    ground = [[x, y, 3] for y in range(0, H, M) for x in range(0, W, M) if (x, y) != (80, 0)]
    return archive([
        ("BackgroundLayerData", "background", background_layer(0, 0x406030, 0)),
        ("ImageData", "gardenimages", image_data(ground + [[80, 0, 11]])),
        ("ImageData", "trees", image_data([[77, 149, 0]])),
    ])


# ---------------------------------------------------------------------------------------------
# Map. /x6 (TileLayer, base-128 values): texture, width, height, tile size, columns, rows,
# tiles per row, then the tile of every cell: the 240 x 480 texture cut into 60-pixel tiles.
def map_tiles():
    return blob(base128([660, W, 480, 60, W // 60, 8, W // 60] + list(range(W // 60 * 8))))


# /b120 nodes (LevelLoader.loadNodes): float x, float y (map widths and 0.875 map heights), int
# rank (the tier of the unit that may stand there), int mark. A node's kind is its index; kinds
# 45 and up have help texts, so the tier-5 nodes come last.
def map_nodes():
    out = bytearray()
    for i in range(50):
        col, row = i % 5, i // 5
        rank = 5 if i >= 45 else (i + row) % 5
        out += struct.pack(">ffii", 0.12 + 0.19 * col, 0.05 + 0.087 * row, rank, 0)
    return bytes(out)


# /b121 unit graph (TripleMap): unit codes tier << 8 | variant (kind 1 ints); triples (from, to,
# 0) of object indexes: finishing a unit reveals the units it points at. Unit 0 (home) opens the
# first unit of every tier and the tier-5 unit; each tier's units open one after another.
UNITS = [t << 8 | v for t in range(5) for v in range(4)] + [0x500]
EDGES = [(0, 4 * t, 0) for t in range(1, 6)] + [(4 * t + v, 4 * t + v + 1, 0)
                                                for t in range(5) for v in range(3)]


def unit_graph():
    out = bytearray(struct.pack(">i", len(UNITS)))
    for code in UNITS:
        out += b"\x01" + struct.pack(">i", code)
    flat = [n for e in EDGES for n in e]
    out += struct.pack(">i", len(flat)) + struct.pack(">%di" % len(flat), *flat)
    return bytes(out)


# /b122 (LevelLoader.loadPrereqs): per tier 0-4 a count, then for each level the variant of the
# unit it belongs to.
UNIT_OF_LEVEL = [0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3, 3, 3]


def unit_levels():
    return bytes(([LEVELS] + UNIT_OF_LEVEL) * 5)


# ---------------------------------------------------------------------------------------------
def build():
    files = {"b1": index_table(), "x0": sprite_table(), "t10": strings(),
             "x1": int_table([0] + [1] * len(SOUNDS)), "x3": int_table(sum(EMITTERS, [])),
             "x4": int_table(sum((tilt_level(n) for n in range(LEVELS)), [])),
             "x5": int_table(INTRO), "x6": map_tiles()}
    for i in range(1, FONTS):
        files["f%d" % i] = font(i)
    for i, (w, h, argb) in IMAGES.items():
        files["i%d" % i] = blank_png(w, h, (argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >> 24 & 255))
    for i in SOUNDS:
        files["s%d" % i] = silent_midi()
    for i in range(2, 23):
        files["b%d" % i] = mask(MASKS.get(i, []))
    for i, (row, stride) in enumerate([(hex_row, 17), (ants_row, 7), (stones_row, 4),
                                       (garden_row, 14), (tilt_row, 1)]):
        files["b%d" % (26 + i)] = level_table(row, stride)
    files["b31"] = blob(ants_map())
    files["b23"] = picture(4, 4, 0xFFC04040)
    files["b24"] = picture(4, 4, 0xFF4040C0)
    files["b25"] = picture(4, 4, 0xFF707070)
    files["b51"] = picture(28, 24, -1)
    for i in range(52, 76):
        files["b%d" % i] = picture(1, 1, 0)
    for level in range(LEVELS):
        files["b%d" % (76 + level)] = blob(stones_level(level))
        files["b%d" % (100 + level)] = blob(garden_level(level))
    files["b96"] = blob(stones_background())
    files["b120"] = blob(map_nodes())
    files["b121"] = blob(unit_graph())
    files["b122"] = blob(unit_levels())
    return files


def main():
    files = build()
    # Drop earlier outputs of this script (these names end in a digit; the root version's do not).
    for old in os.listdir(OUT):
        if re.fullmatch(r"[btisfx]\d+", old) and old not in files:
            os.remove(os.path.join(OUT, old))
    total = 0
    for name, data in sorted(files.items()):
        with open(os.path.join(OUT, name), "wb") as f:
            f.write(data)
        total += len(data)
    print("%d files, %d bytes in %s" % (len(files), total, os.path.normpath(OUT)))


if __name__ == "__main__":
    main()
