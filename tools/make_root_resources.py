#!/usr/bin/env python3
"""Writes the resource files of the root version (GameMidlet) into src/main/resources.

The committed files are what the game reads; this script documents how they are built and
rebuilds them. Standard library only. Run from anywhere: python3 tools/make_root_resources.py

Paths (ResourceArchive.buildPath): "/" + "btisfx"[type] + id + ('a' + variant of the id's page).
  b: int length + bytes (blobs, level tables)   t: page of readUTF strings (id = page number)
  i: PNG images                                 s: sounds (MIDI)
  f: font descriptor (int table)                x: int tables (sprites, sound formats, cutscene)
The index /b1a gives, per page, the first id of each type; row p+1 ends page p. Here every id
of a type sits on one page, so the variants follow that page:
  strings page 12 (language: a = English, b = Deutsch), images page 8, fonts page 16,
  blobs, sounds and int tables page 0. Pages 8, 12 and 16 are queued in every state.
Content is the plainest working form: one-colour images in the sprite table's size, silent
sounds, short placeholder labels, small levels.
"""
import os
import re
import struct
import sys

sys.dont_write_bytecode = True
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from resources import (archive, background_layer, blank_png, blob, image_data,  # noqa: E402
                       int_table, silent_midi, tile_data, write_utf)

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")

# Sizes of the id spaces (ResourcePools.sizes; strings: ResourceArchive.strings).
ID_END = {0: 78, 1: 513, 2: 526, 3: 10, 4: 13, 5: 3}
PAGE = {0: 0, 1: 12, 2: 8, 3: 0, 4: 16, 5: 0}
LANGUAGES = ["English", "Deutsch"]          # app property `languages`; strings 9, 10

SCREEN = (640, 360)                         # the landscape target the layout is made for

# ---------------------------------------------------------------------------------------------
# Images: id -> (width, height, 0xAARRGGBB, dx, dy, region width, region height). Every one also
# goes into the sprite table /x0a as (id, dx, dy, region width, region height): Gfx.drawImage adds
# dx, dy to the position it is given, Gfx.getImageWidth/Height report the region, and
# Gfx.getPixel reads the image at (x + dx, y + dy), 0 outside it. The region is the image's size
# unless given.
IMAGES = {}


def img(ids, w, h, argb, dx=0, dy=0, rw=None, rh=None):
    for i in ids:
        IMAGES[i] = (w, h, argb, dx, dy, rw or w, rh or h)


W, H = SCREEN
# Front matter: splash (513, then 320), title (321), cutscene picture (322).
img([513], W, H, 0xFF203040)
img([320], W, H, 0xFF304050)
img([321], W, H, 0xFFB0C8E0)
img([322], 200, 150, 0xFF8090C0)
# Nine-slice frames (HudRenderer3.layoutGrid: img + col + row * 3): menu 340, menu cell 349,
# pressed cell 358, dialog 382, level dialog 391. Text is drawn black, so frames are light.
img(range(340, 349), 12, 12, 0xFFC8D0E0)
img(range(349, 358), 12, 12, 0xFF8898B0)
img(range(358, 367), 12, 12, 0xFFA8B8D0)
img(range(382, 391), 12, 12, 0xFFD8D8C8)
img(range(391, 400), 12, 12, 0xFFD0E0D0)
# Time and loading bar: filled 367-369, empty 370-372 (three-slice), marker 373.
img(range(367, 370), 6, 6, 0xFF40C040)
img(range(370, 373), 6, 6, 0xFF404040)
img([373], 6, 12, 0xFFFFFFFF)
# Markup icons {i0}..{i4} (GameController.iconIds 400, 401, 483, 403, 402) and HUD icons.
img([400], 24, 24, 0xFFE0C040)            # timer/score icon
img([401], 12, 12, 0xFFFFFFFF)            # multiplier sign
img([402], 8, 8, 0xFFFFE040)              # star (the level grid writes the best result 8 right of it)
img([403], 14, 14, 0xFF806020)            # star backing
img([405], 80, 60, 0xFF3870A8)            # level cell, unlocked (dark under the white numbers)
img([406], 80, 60, 0xFF506070)            # level cell, locked
img([407, 408], 64, 40, 0xFF6080A0)       # soft-key button "menu" (+1 pressed)
img([409, 410], 64, 40, 0xFF806060)       # soft-key button "back" (+1 pressed)
img(range(411, 419), 8, 8, 0x80FFFFFF)    # touch spinner
img(range(427, 439), 40, 40, 0xFF406080)  # count slot animation (callback 5)
img(range(439, 449), 43, 43, 0xFF608040)  # dialog-close animation (callback 4)
img(range(449, 454), 12, 12, 0xC0FFFFA0)  # sparkle
img(range(454, 462), 32, 32, 0x80FFFF80)  # score ring
img([462], 14, 14, 0xFFFFD040)            # tooltip icon
img(range(463, 468), 24, 24, 0xA0FFFFFF)  # flash
img(range(468, 474), 32, 32, 0x80C0C0FF)  # line / hit effect
# World map.
img([475], 48, 48, 0xFFE0E0A0)            # quest ring
img(range(476, 480), 32, 32, 0xFF4060A0)  # tier icons 476 + tier
img([481], 20, 20, 0xFFFFE040)            # "new" star over a one-star quest
img([484], 40, 40, 0xFFE04040)            # the player's camp / quest 0
img([485], 24, 24, 0xFF40A0E0)            # quest icon 485 + displayed quest ({i5})
img([492], 48, 48, 0xFFFFFFFF)            # selected ring
img([493], 36, 34, 0xFF606060)            # level marker, open
img([494], 36, 34, 0xFF40C040)            # level marker, won
img([495], 121, 92, 0xFF8090A0)           # level counter picture
img([496], 30, 30, 0xFFE0C040)            # counter icon, top right
img([497], 1800, 760, 0xFF4878A8)         # globe texture, drawn row by row
img(range(498, 506), 96, 96, 0xFFC0A080)  # story page pictures 498 + 2 * tier + page
img([507], W, H, 0xFF305030)              # level-grid backgrounds, levelIcon(null, mode):
img([508], W, H, 0xFF503030)              #   507 mode 0, 508 mode 1, 510 mode 2, 512 mode 3
img([510], W, H, 0xFF303050)
img([512], W, H, 0xFF505030)
# Mode 0, hex board (TileRenderer): background tile 2, border strips 3-6, stone 9 and pieces
# 10-15 (cell type t is image t + 5; the levels use no blocked or type-3 cells, images 7 and 8),
# highlighted pieces 17-22, clear animation 23-32, score icon 33.
img([2], 64, 64, 0xFF283828)
img([3, 4], W, 16, 0xFF203020)
img([5, 6], 16, H, 0xFF203020)
img([9], 70, 62, 0xFF303030)
for i, c in enumerate([0xFFC04040, 0xFF4060C0, 0xFF40A040, 0xFFC0A040, 0xFFA040C0, 0xFF40C0C0]):
    img([10 + i], 70, 62, c)
    img([17 + i], 70, 62, (c & 0xFFFFFF) | 0xFF000000 | 0x404040)
img(range(23, 33), 70, 62, 0x60FFFFFF)
img([33], 20, 20, 0xFFE0C040)
# Mode 1, ants (GameScreen, Walker, HudRenderer2): background tile 34, ground picture 36, walker
# headings 45-80,
# berries 81-83, berry bush 84, nest 85 and its flash 86-88, trail rings 99-104.
img([34], 64, 64, 0xFF506030)
img([36], 320, 24, 0xFF282818)             # "images" layer key 256: marks the deadly ground
img(range(45, 81), 26, 26, 0xFF201000)
img(range(81, 84), 12, 12, 0xFFD02040)
img([84], 40, 40, 0xFF208020)
img(range(85, 89), 48, 48, 0xFF806040)
img(range(99, 105), 20, 20, 0x60FFFFFF)
# Mode 2, stones (Level, Renderer, SpriteLayout): background tile 104 (shared with the ring
# above), piece texture 119, board texture 120, cell effects 121-149, cell mask 150 (white
# pixels take the texture; Renderer.drawUnit reads it over the cell's 80 x 70 box), outline pieces 151-174 (transparent), selection edges 175-180.
img([119], 16, 16, 0xFFD08030)
img([120], 16, 16, 0xFF606870)
img(range(121, 145), 40, 35, 0x60FFFFFF)
img(range(145, 150), 40, 35, 0x80FFFF80)
img([150], 40, 35, 0xFFFFFFFF, -20, -17, 80, 70)  # a cell's 80 x 70 box, white in the middle
img(range(151, 175), 1, 1, 0x00000000)
img(range(175, 181), 8, 8, 0xFFFFFFFF)
# Mode 3, garden (GardenScreen, HudRenderer): background tile 183, pen 196 and its outline 209
# (opaque pixels mark the pen's cells), tree growth 280-288, grown tree 289 and its crown
# 290/291, seeds 298-302, bursts 303-309, rings 310-315. The levels have no birds or flocks, so
# their pictures (210-279, dying trees 292-297, lines 316-319) are left out.
img([183], 64, 64, 0xFF40602C)
img([196], 160, 120, 0xFF806040)
img([209], 160, 120, 0xFF000000)
# Trees are drawn at (x - 65, y - 79) from their foot (x, y); the offsets stand them on it.
img(range(280, 289), 30, 40, 0xFF307020, 50, 39)
img([289], 16, 60, 0xFF604020, 57, 19)
img([290], 50, 40, 0xFF30A030, 40, -1)
img([291], 50, 40, 0xFF708030, 40, -1)
img(range(298, 303), 9, 12, 0xFFE0D060)
img(range(303, 316), 24, 24, 0x80FFFFFF)

# ---------------------------------------------------------------------------------------------
# Strings: id -> text. Markup ({fN} font, {iN} icon, {n} new line, ...) and the placeholders
# {t0}.. that StringFormatter / TextUtil.replaceAll fill. Unlisted ids are empty.
S = {
    0: "Meadow", 1: "Ant hill", 2: "Quarry", 3: "Orchard",    # map labels (node index)
    8: "http://localhost/",                                   # "more games" address
    9: LANGUAGES[0], 10: LANGUAGES[1],                        # language names
    32: "Something went wrong.{n}Press a key to exit.",
    33: "Please turn the phone{n}to landscape.",
    35: ">",                                                  # icon glyph, font 2
    36: "Retry", 37: "Next", 38: "Back", 39: "Yes", 40: "No", 41: "Menu",
    42: "Main menu", 43: "Play", 44: "Help", 45: "Options", 46: "More games", 47: "Continue",
    48: "Quit", 49: "Story", 50: "Story",
    51: "Choose a game", 52: "Pick one of the four games",
    53: "Tiles", 54: "Ants", 55: "Stones", 56: "Garden",
    57: "Options", 58: "Language", 59: "Reset progress", 60: "Sound: on", 61: "Sound: off",
    65: "All progress will be lost.{n}Reset now?",
    70: "Story", 71: "Quit the game?",
    72: "Paused", 73: "How to play", 74: "Story", 75: "Leave level",
    76: "World map", 77: "Welcome to the map!{n}Tap to go on.",
    78: "Tap the map to set up camp.", 79: "World map", 80: "Tap a marker to play.",
    81: "Levels won", 82: "New places opened!",
    83: "Your first place is done!", 84: "More places are waiting.",
    85: "Two levels won!", 86: "20 levels won!", 87: "40 levels won!", 88: "60 levels won!",
    90: "Tiles", 91: "Ants", 92: "Stones", 93: "Garden",
    94: "The meadow", 95: "Tiles grow on the meadow.", 96: "Clear them in groups.",
    97: "The ant hill", 98: "The ants are hungry.", 99: "Lead them to the berries.",
    100: "The quarry", 101: "The stones fell apart.", 102: "Put them back.",
    103: "The orchard", 104: "The trees drop seeds.", 105: "Sling them into the pen.",
    106: "Help", 107: "Basics",
    108: "Play the levels of each place on the map.{n}Tap the buttons at the bottom for back and next.",
    109: "Tiles", 110: "Tap a group of three or more like tiles to clear it. Drag a tile to turn a row.",
    111: "Ants", 112: "Drag lines on the ground. The ants follow them to the berries and back.",
    113: "Stones", 114: "Drag every piece onto its place on the board.",
    115: "Garden", 116: "Drag from a tree toward the pen and let go to sling its seeds.",
    117: "About", 118: "{t0} {t1}{n}{t2}",
    119: "Hurry up!", 120: "Goal reached!", 121: "Only {t0} to go!", 122: "All cleared!",
    128: "Goal reached!", 129: "The board is full.", 130: "A stone broke.",
    131: "Every piece fits!", 132: "Time is up.",
    133: "Enough food!", 134: "All ants are lost.", 135: "Time is up.",
    136: "The pens are full!", 137: "No seeds left.",
    138: "Level {t0} of {t1} won", 139: "Level won!", 140: "Level lost",
    149: "{n}Score {t0}, best {t1}{n}Food {t2}{n}Time {t3}",
    150: "{n}Score {t0}, best {t1}{n}Cleared {t2}{n}Time {t3}",
    151: "{n}Score {t0}, best {t1}{n}Moves {t2}{n}Time {t3}",
    152: "{n}Score {t0}, best {t1}{n}Time {t3}",
    153: "Clear {t0} tiles", 154: "Bring {t0} berries home", 155: "Fit every piece",
    156: "Plant {t0} seeds in the pen",
    157: "{t0}{n}Level {t1} of {t2}{n}{t3}", 158: "Level {t1} of {t2}{n}{t3}",
    159: "Tap three or more like tiles to clear them.", 160: "Drag a tile to turn its row.",
    161: "Grey tiles do not move.", 162: "Watch out for stones.", 163: "The board fills faster.",
    164: "Clear tiles in quick turns for a bonus.",
    165: "Drag a line from the nest to the berries.", 166: "Ants follow fresh lines.",
    167: "Bushes bring more ants.", 168: "Dark ground is dangerous.", 169: "Be quick.",
    170: "Drag each stone onto the board.", 171: "Stones snap into place.",
    172: "Place stones in a row for a bonus.",
    173: "Wait for the seeds to grow.", 174: "Drag from the tree toward the pen, then let go.",
    175: "Seeds in the pen count.", 176: "Birds eat the seeds.", 177: "Trees grow from seeds.",
    178: "Fill every pen.",
    179: "Camp", 182: "Your camp.", 184: "Start here.",
    185: "{t0}{n}{t1}", 186: "{t0}", 187: "{t0} {i5} {t1}",
    188: "{t0}: {t1} {t2} {t3} {t4}", 189: "{t0}: {t1} {t2} {t3} {t4}",   # Unit.getStats
    190: "{t0}{n}{t1}",
    300: "Long ago, four places lay quiet.", 301: "Then the games began.", 302: "Off you go!",
    328: LANGUAGES[0], 329: LANGUAGES[1],                     # language menu items
    503: "Loading",
    511: "", 512: "Tap to start",
}
# Map nodes (AudioPlayer): node i uses strings 191 + 6i .. 196 + 6i: name, label, -, detail
# line 1, -, detail line 2.
for i, (name, label) in enumerate([("Meadow", "Tiles"), ("Ant hill", "Ants"),
                                   ("Quarry", "Stones"), ("Orchard", "Garden")]):
    base = 191 + 6 * i
    S[base] = name
    S[base + 1] = label
    S[base + 3] = "Two levels of " + label + "."
    S[base + 5] = "Win both to open more places."
# Second language: the same placeholders, with the most visible labels translated.
S_B = dict(S)
S_B.update({
    36: "Nochmal", 37: "Weiter", 38: "Zur\u00fcck", 39: "Ja", 40: "Nein", 41: "Men\u00fc",
    42: "Hauptmen\u00fc", 43: "Spielen", 44: "Hilfe", 45: "Optionen", 46: "Mehr Spiele",
    47: "Weiter", 48: "Beenden", 57: "Optionen", 58: "Sprache", 59: "Zur\u00fccksetzen",
    60: "Ton: an", 61: "Ton: aus", 72: "Pause", 139: "Level gewonnen!", 140: "Level verloren",
    512: "Tippen zum Starten",
})

# Fonts (Gfx.loadFont kind 1 with -1, -1): a MIDP system font; the value is face | style | size
# (proportional 64, bold 1, small 8, medium 0, large 16).
FONTS = {1: 64, 2: 81, 3: 65, 4: 81, 5: 72, 6: 65, 7: 72, 8: 65, 9: 72, 10: 64, 11: 81, 12: 81}

# Sounds 1-9: 1 cutscene, 2 map, 3-6 the modes' loops, 7 level start, 8 win, 9 loss. Format
# table /x1a: one code per sound id (0 = audio/midi). MIDI rather than WAV: MicroEmulator's WAV
# player throws IllegalArgumentException where no audio line exists (headless machines), which
# SoundManager does not catch; its MIDI player reports that case and stays silent.
SOUNDS = range(1, 10)

# Cutscene script /x2a (Cutscene.advance): time, op, anim time, then per op: 1 colour, fade;
# 2 image, fade; 3 text. The script ends (command 5) once its last entry has run.
CUTSCENE = [
    0, 1, 7000, 0xA0B0D0, 500,
    300, 2, 6500, 322, 500,
    800, 3, 2200, 300,
    3200, 3, 2200, 301,
    5600, 3, 1600, 302,
    7500, 1, 0, 0x000000, 0,
]

# ---------------------------------------------------------------------------------------------
# World map. b63: nodes, 16 bytes each: float x (turns), float y (1 = row 0, 0 = row 500),
# int tier, int reward (reward 0: no background picture on the quest card).
NODES = [(0.38, 0.50, 0, 0), (0.30, 0.36, 1, 0), (0.46, 0.36, 2, 0), (0.38, 0.50, 3, 0)]
# b64: quest graph. Nodes are ints tier << 8 | quest (tag 1); edges are (from, to, 0) triples
# of node indexes. Quest 0 opens the other three.
QUESTS = [0x000, 0x100, 0x200, 0x300]
EDGES = [(0, 1, 0), (0, 2, 0), (0, 3, 0)]
# b65: per tier, level count then the quest index of each level (-1: no quest).
LEVELS_PER_TIER = 20
QUEST_LEVELS = [0, 1]


def map_nodes():
    out = bytearray()
    for x, y, tier, reward in NODES:
        out += struct.pack(">ffii", x, y, tier, reward)
    return bytes(out)


def quest_graph():
    out = bytearray(struct.pack(">i", len(QUESTS)))
    for q in QUESTS:
        out += b"\x01" + struct.pack(">i", q)
    flat = [v for e in EDGES for v in e]
    out += struct.pack(">i", len(flat)) + struct.pack(">%di" % len(flat), *flat)
    return bytes(out)


def tier_levels():
    out = bytearray()
    for tier in range(4):
        out.append(LEVELS_PER_TIER)
        out += bytes((0 if i in QUEST_LEVELS else 0xFF) for i in range(LEVELS_PER_TIER))
    return bytes(out)


# ---------------------------------------------------------------------------------------------
# Level tables b2..b5 (GameScreen2.loadData), 20 rows each.
def tiles_row(level):
    # Battle.init: 11 params, then 6 spawn weights. params: 0 unused, 1 goal (cells to clear),
    # 2 smallest group, 3 pieces at start, 4 open-cell threshold, 5/6 spawns per minute below /
    # above it, 7 extra spawns per minute of play, 8 blocked-cell mask, 9 stones, 10 type-3 cells.
    # Odd levels fill the board in seconds, so they are quick to lose.
    rate = 180 if level % 2 else 20 + level
    return [0, 6 + 2 * level, 3, 18, 20, rate, rate + 4, 0, 0, 0 if level < 2 else 1, 0,
            1, 1, 1 if level >= 5 else 0, 0, 0, 0]


def ants_row(level):
    # GameLevel.loadLevel: map (b6 + n), ants at start, time limit s, bushes placed from the
    # "berry" layer, ants per bush, random berries, berries to bring home. Odd levels end in 5 s.
    return [0, 8, 5 if level % 2 else 90, 1, 3, 1, 1]


def stones_row(level):
    # Level.startLevel: time limit s, background b(19 + n % 4), piece texture 119 + n, board
    # texture 118 + n. Odd levels end in 5 s.
    return [5 if level % 2 else 60, level % 4, 0, 2]


def garden_row(level):
    # GardenScreen layout values: 1 seeds per pen, 3 ms a landed seed waits before it grows,
    # 4 seeds per tree, 5 ms between seeds, 6 ms a seed waits before it drops, 7-9 birds (none),
    # 10 bird range, 11 bird attraction ms, 12 bird speed (16.16), 13 bird steering (16.16),
    # 14 bird chase ms, 15-17 flocks (none).
    return [0, 1, 0, 1500, 3, 800, 2500, 0, 3000, 3000, 100, 1000, 65536, 0, 1000, 0, 3000, 3000]


LEVEL_TABLES = {2: (tiles_row, 17), 3: (ants_row, 7), 4: (stones_row, 4), 5: (garden_row, 18)}


def level_table(row, length):
    values = []
    for level in range(LEVELS_PER_TIER):
        r = row(level)
        assert len(r) == length
        values += r
    return int_table(values)


# ---------------------------------------------------------------------------------------------
# Level containers (EntryList): ants b6, stones backgrounds b19-b22, stones b23-b42, garden
# b43-b62.
def ants_map():
    # 4-pixel cells over the screen. Raw values: 3 open ground, -1 open ground where random
    # berries may grow (16x16 slots), 2 the nest, 1 ground that kills ants. The loader walls off
    # the top 6, bottom 2 rows and 2 columns at each side.
    cols, rows = W // 4, H // 4
    grid = [[3] * cols for _ in range(rows)]
    for r in range(rows):
        for c in range(cols):
            if 40 <= r < 48 and 24 <= c < 32:
                grid[r][c] = 2
            elif 36 <= r < 52 and 44 <= c < 56:
                grid[r][c] = -1
            elif 78 <= r < 84 and 40 <= c < 120:
                grid[r][c] = 1
    food = [[0] * (cols // 4) for _ in range(rows // 4 + 1)]
    return archive([
        ("BackgroundLayerData", "background", background_layer(0, 0, 0)),
        ("ImageData", "images", image_data([[160, 312, 256]])),
        ("TileData", "map", tile_data(grid)),
        ("TileData", "food", tile_data(food)),
        ("ImageData", "berry", image_data([[120, 250, 0]])),
    ])


def stones_background():
    return archive([
        ("BackgroundLayerData", "background", background_layer(0, 0, 0)),
        ("ImageData", "stonesbgimages", image_data([])),
    ])


def stones_level(level):
    # 10 x 9 tile map: -1 empty, n >= 0 belongs to piece n (the board is every piece's cells).
    grid = [[-1] * 10 for _ in range(9)]
    pieces = [[(2, 2), (3, 2), (2, 3)], [(5, 3), (6, 3), (6, 4)]]
    if level % 2:
        pieces.append([(3, 5), (4, 5), (4, 6)])
    for n, cells in enumerate(pieces):
        for x, y in cells:
            grid[y][x] = n
    return archive([("TileData", "tiles", tile_data(grid))])


def garden_level(level):
    # Pen (image 196, key 12) on the right; one tree (key 0 -> image 282) on the left, its foot
    # at the row's x + 65, y + 79.
    return archive([
        ("BackgroundLayerData", "background", background_layer(0, 0, 0)),
        ("ImageData", "gardenimages", image_data([[420, 140, 12]])),
        ("ImageData", "trees", image_data([[260, 110, 0]])),
    ])


# ---------------------------------------------------------------------------------------------
def index_table():
    rows = []
    for page in range(19):
        rows += [0 if page <= PAGE[t] else ID_END[t] for t in range(6)]
    return int_table(rows)


def sprite_table():
    values = []
    for i in sorted(IMAGES):
        _, _, _, dx, dy, rw, rh = IMAGES[i]
        values += [i, dx, dy, rw, rh]
    return int_table(values)


def strings_page(table):
    return b"".join(write_utf(table.get(i, "")) for i in range(ID_END[1]))


def name(kind, ident, variant=0):
    return "btisfx"[kind] + str(ident) + chr(ord("a") + variant)


def build():
    files = {}
    files[name(0, 1)] = index_table()
    files[name(5, 0)] = sprite_table()
    files[name(5, 1)] = int_table([0] * ID_END[3])
    files[name(5, 2)] = int_table(CUTSCENE)
    files[name(1, PAGE[1], 0)] = strings_page(S)
    files[name(1, PAGE[1], 1)] = strings_page(S_B)
    for i, style in FONTS.items():
        files[name(4, i)] = int_table([1, style, -1, -1])
    for i, (w, h, argb, _, _, _, _) in IMAGES.items():
        files[name(2, i)] = blank_png(w, h, (argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >> 24 & 255))
    for i in SOUNDS:
        files[name(3, i)] = silent_midi()
    for i, (row, length) in LEVEL_TABLES.items():
        files[name(0, i)] = level_table(row, length)
    files[name(0, 6)] = blob(ants_map())
    for i in range(19, 23):
        files[name(0, i)] = blob(stones_background())
    for level in range(LEVELS_PER_TIER):
        files[name(0, 23 + level)] = blob(stones_level(level))
        files[name(0, 43 + level)] = blob(garden_level(level))
    files[name(0, 63)] = blob(map_nodes())
    files[name(0, 64)] = blob(quest_graph())
    files[name(0, 65)] = blob(tier_levels())
    return files


def main():
    files = build()
    for n in files:
        kind = "btisfx".index(n[0])
        assert int(n[1:-1]) < ID_END[kind], n
    # Drop earlier outputs of this script (root names end in a variant letter; the other
    # version's names do not).
    for old in os.listdir(OUT):
        if re.fullmatch(r"[btisfx]\d+[a-z]", old) and old not in files:
            os.remove(os.path.join(OUT, old))
    total = 0
    for n, data in sorted(files.items()):
        with open(os.path.join(OUT, n), "wb") as f:
            f.write(data)
        total += len(data)
    print("%d files, %d bytes in %s" % (len(files), total, os.path.normpath(OUT)))


if __name__ == "__main__":
    main()
