package standin;

import com.bluetooth.rthitech.util.HexCodec;

/**
 * A Mifare card (codes 2x, read by ChunkedWriter): S50 is 16 sectors of 4 blocks, S70 is 32 of 4
 * and 8 of 16, 16 bytes a block. Commands are told apart by what they carry after their four
 * length bytes: none (power), a sector and block (6 bytes: select it for the next read), a key
 * (13 bytes), or a block write, which comes in two parts (14 bytes, then the rest).
 */
public class MifareCard extends StandInReader.Card {

    private final byte[] memory;
    private String selected = "";
    private String firstPart;

    /** memory: 1024 bytes for S50, 4096 for S70. */
    public MifareCard(byte[] memory) {
        this.memory = memory;
    }

    private int offset(int sector, int block) {
        return 16 * (sector < 32 ? sector * 4 + block : 128 + (sector - 32) * 16 + block);
    }

    public String block(int sector, int block) {
        int offset = offset(sector, block);
        return offset + 16 > memory.length ? "" : HexCodec.bytesToHex(java.util.Arrays.copyOfRange(memory, offset, offset + 16));
    }

    @Override
    String answer(byte[] command) {
        String data = command.length > 4 ? HexCodec.bytesToHex(command).substring(8) : "";
        if (command.length == 0) {
            return StandInReader.packet(21, "00", "9000");
        }
        if (firstPart != null) {
            String write = firstPart + data;
            firstPart = null;
            int offset = offset(Integer.parseInt(write.substring(0, 2), 16), Integer.parseInt(write.substring(2, 4), 16));
            System.arraycopy(HexCodec.hexToBytes(write.substring(4, 36)), 0, memory, offset, 16);
            return StandInReader.packet(23, "00", "9000");
        }
        switch (command.length) {
            case 6:
                selected = block(command[4], command[5]);
                return StandInReader.packet(22, "00", "9000");
            case 13:
                return StandInReader.packet(24, "00", "9000");
            case 14:
                firstPart = data;
                return StandInReader.packet(23, "10", "");
            default:
                return null;
        }
    }

    @Override
    String read() {
        return StandInReader.packet(22, "00", selected + "9000");
    }
}
