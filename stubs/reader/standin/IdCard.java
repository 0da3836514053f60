package standin;

import com.bluetooth.rthitech.util.HexCodec;

/**
 * An ID card (answers in the 4x codes that ApduSession reads). Its record is laid out as the ID
 * card page reads one: ten header bytes, the text length, the photo length, the text, the photo.
 * It is read in parts: a command while parts are unread notifies 42 with type 01; a read answers
 * the next part (type 01, or 02 for the last); once all is read a command gets 42 with type 00
 * and the record starts over.
 */
public class IdCard extends StandInReader.Card {

    private static final int PART = 400;
    private final String record;
    private int next;

    /** text: the card's 256 text bytes (UTF-16LE); photo: its 1024 photo bytes. */
    public IdCard(byte[] text, byte[] photo) {
        record = "00000000000000000000" + String.format("%04X%04X", text.length, photo.length)
                + HexCodec.bytesToHex(text) + HexCodec.bytesToHex(photo);
    }

    @Override
    String answer(byte[] command) {
        if (next < record.length()) {
            return StandInReader.packet(42, "01", "");
        }
        next = 0;
        return StandInReader.packet(42, "00", "");
    }

    @Override
    String read() {
        String part = record.substring(next, Math.min(record.length(), next + PART));
        next += part.length();
        return StandInReader.packet(42, next < record.length() ? "01" : "02", part);
    }
}
