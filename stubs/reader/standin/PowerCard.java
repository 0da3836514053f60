package standin;

/**
 * A PBOC contact card (codes 3x, read by PacketSender) or a QPBOC contactless card (codes 1x, read
 * by ProtocolHandler). Power on and power off are both empty commands: each one switches the
 * card's power and gets the answer its presenter reads for that switch.
 */
public class PowerCard extends StandInReader.Card {

    private final int onStatus, offStatus;
    private boolean powered;

    private PowerCard(int onStatus, int offStatus) {
        this.onStatus = onStatus;
        this.offStatus = offStatus;
    }

    public static PowerCard pboc() {
        return new PowerCard(35, 31);
    }

    public static PowerCard qpboc() {
        return new PowerCard(15, 11);
    }

    public boolean powered() {
        return powered;
    }

    @Override
    String answer(byte[] command) {
        if (command.length != 0) {
            return null;
        }
        powered = !powered;
        return StandInReader.packet(powered ? onStatus : offStatus, "00", "9000");
    }

    @Override
    String read() {
        return StandInReader.packet(offStatus, "00", "");
    }
}
