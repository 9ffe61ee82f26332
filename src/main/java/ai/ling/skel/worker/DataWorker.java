package ai.ling.skel.worker;

/**
 * Worker that offers its data (the Wi-Fi data for a robot nearby) while running. The channel to
 * the robot is a device and is not rebuilt: the thread ends at once and the data is held for
 * whoever reads it.
 */
public class DataWorker extends Thread {

    private volatile boolean running;
    private volatile String data;

    public DataWorker() {
        setDaemon(true);
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isRunning() {
        return running;
    }

    public void setData(String data) {
        this.data = data;
    }

    /** The data on offer, or null while stopped. */
    public String getData() {
        return running ? data : null;
    }

}
