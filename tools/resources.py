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
