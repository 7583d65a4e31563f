"""Shared writers for the generated game resources (big-endian, as the game's readers expect).

Each helper returns bytes; callers write the files.
"""
import struct
import zlib


def be_int(value):
    """One big-endian 32-bit int (DataInputStream.readInt, ByteBuffer.readInt)."""
    return struct.pack('>i', value)


def int_table(values):
    """Int table: int byte count, then the ints (ResourceLoader.readIntResource)."""
    body = b''.join(be_int(v) for v in values)
    return be_int(len(body)) + body


def blob(data):
    """Length-prefixed bytes: int length, then the bytes (ResourceLoader.readBytes)."""
    return be_int(len(data)) + bytes(data)


def varint(value):
    """ByteBuffer.readVarInt: leading one bits of the first byte select 1, 2 or 4 bytes."""
    if value < 0x80:
        return bytes([value])
    if value < 0x4000:
        return bytes([0x80 | value >> 8, value & 0xFF])
    return bytes([0xC0 | (value >> 24 & 0x1F), value >> 16 & 0xFF, value >> 8 & 0xFF, value & 0xFF])


def varint_string(text):
    """ByteBuffer.readString: varint length, then one varint per char."""
    return varint(len(text)) + b''.join(varint(ord(c)) for c in text)


def write_utf(text):
    """DataInputStream.readUTF: unsigned short byte count, then modified UTF-8."""
    out = bytearray()
    for c in text:
        code = ord(c)
        if 0 < code < 0x80:
            out.append(code)
        elif code < 0x800:
            out += bytes([0xC0 | code >> 6, 0x80 | code & 0x3F])
        else:
            out += bytes([0xE0 | code >> 12, 0x80 | code >> 6 & 0x3F, 0x80 | code & 0x3F])
    return struct.pack('>H', len(out)) + bytes(out)


def archive(entries):
    """Data archive (DataGroup): int count; per entry string type, string name, int body length,
    body. entries is a list of (type, name, body)."""
    out = be_int(len(entries))
    for type_name, name, body in entries:
        out += varint_string(type_name) + varint_string(name) + be_int(len(body)) + body
    return out


def blank_png(width, height, rgba=(0, 0, 0, 0)):
    """PNG of one plain colour (8-bit RGBA)."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xFFFFFFFF)
    row = b'\x00' + bytes(rgba) * width
    return (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * height, 9))
            + chunk(b'IEND', b''))


def silent_wav(millis=250, rate=8000):
    """Silent 16-bit mono PCM WAV (audio/x-wav)."""
    data = b'\x00\x00' * (rate * millis // 1000)
    fmt = struct.pack('<HHIIHH', 1, 1, rate, rate * 2, 2, 16)
    body = b'WAVE' + b'fmt ' + struct.pack('<I', len(fmt)) + fmt + b'data' + struct.pack('<I', len(data)) + data
    return b'RIFF' + struct.pack('<I', len(body)) + body


def background_layer(flag, color, tile_index):
    """BackgroundLayerData body: boolean, int colour, int tile index."""
    return struct.pack('>?ii', bool(flag), color, tile_index)


def image_data(rows, columns=3):
    """ImageData body: int columns, int row count, then the rows (x, y, key[, anchor])."""
    if rows:
        columns = len(rows[0])
    return be_int(columns) + be_int(len(rows)) + b''.join(be_int(v) for row in rows for v in row)


def tile_data(grid):
    """TileData body: int width, int height, then width * height signed bytes row by row."""
    width = len(grid[0]) if grid else 0
    return be_int(width) + be_int(len(grid)) + b''.join(struct.pack('>%db' % width, *row) for row in grid)


def base128(values):
    """VarIntReader values: base-128 groups, most significant first, high bit set on all but the
    last byte of each value."""
    out = bytearray()
    for value in values:
        groups = [value & 0x7F]
        value >>= 7
        while value:
            groups.append(0x80 | value & 0x7F)
            value >>= 7
        out += bytes(reversed(groups))
    return bytes(out)


def silent_midi(ticks=480):
    """Silent standard MIDI file (audio/midi): one track holding a tempo and, after ticks (96 per
    beat), its end."""
    delta = bytes([0x80 | ticks >> 7 & 0x7F, ticks & 0x7F])
    track = b'\x00\xff\x51\x03\x07\xa1\x20' + delta + b'\xff\x2f\x00'
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(track)) + track)
