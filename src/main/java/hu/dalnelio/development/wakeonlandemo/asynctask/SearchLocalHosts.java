/*
 * Finds the device's own network addresses that have a hardware address and returns them as Host
 * entries through a listener. doInBackground walks every network interface, and searchLocalHosts
 * recurses into sub-interfaces. For each address, getMac formats the owning interface's hardware
 * address, and valid results are added to mHostList. onPostExecute then hands that list to the
 * listener on the UI thread. checkHosts is a separate blocking probe of a /24 subnet and is not
 * called by the task's own callbacks.
 */
package hu.dalnelio.development.wakeonlandemo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import hu.dalnelio.development.wakeonlandemo.EditActivity;
import hu.dalnelio.development.wakeonlandemo.model.Host;
import hu.dalnelio.development.wakeonlandemo.util.MacUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchLocalHosts extends AsyncTask<Void, Void, Void> {

    public interface FinishListener {
        void onFinished(List<Host> hostList);
    }

    private Context mContext;
    /**
     * Filled on the background thread and read in onPostExecute on the UI thread; AsyncTask
     * guarantees that the background work finishes before onPostExecute runs.
     */
    private List<Host> mHostList;
    private FinishListener mFinishListener;

    public SearchLocalHosts(Context context, FinishListener finishListener) {
        mContext = context;
        mHostList = new ArrayList<>();
        mFinishListener = finishListener;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // A SocketException from the enumeration is an IOException, so a failure here skips
            // the search and the listener still receives an empty list.
            List<NetworkInterface> networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            searchLocalHosts(networkInterfaces);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void searchLocalHosts(List<NetworkInterface> networkInterfaces) {
        if(networkInterfaces == null)
            return;
        // Each address becomes its own Host, so an interface carrying both an IPv4 and an IPv6
        // address yields two entries with the same MAC.
        for (NetworkInterface intf : networkInterfaces) {
            List<InetAddress> addrs = Collections.list(intf.getInetAddresses());

            for (InetAddress addr : addrs) {
                String macAddr = getMac(addr);
                // Addresses whose formatted MAC fails MacUtil.isValidMac are dropped, which
                // includes the empty string that getMac returns on any lookup failure.
                if(MacUtil.isValidMac(macAddr)) {
                    Host host = new Host();
                    host.setRef(intf.getName());
                    host.setIp(addr.getHostAddress());
                    host.setMac(macAddr);
                    host.setPort(EditActivity.PORT);
                    mHostList.add(host);
                }
            }
            // Recursion ends because an interface without sub-interfaces gives an empty list.
            searchLocalHosts(Collections.list(intf.getSubInterfaces()));
        }
    }

    /**
     * Returns the hardware address of the interface that owns addr as uppercase hex pairs joined
     * by '-', e.g. "0A-1B-2C-3D-4E-5F". It returns "" when no interface or hardware address is
     * found or when a SocketException is thrown.
     */
    private String getMac(InetAddress addr) {
        String macAddr = "";
        try {
            NetworkInterface network = NetworkInterface.getByInetAddress(addr);
            if(network == null)
                return macAddr;
            byte[] mac = network.getHardwareAddress();
            if(mac == null)
                return macAddr;

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mac.length; i++) {
                // For a negative byte, %02X prints the unsigned value, so (byte) -1 becomes "FF".
                // The dash is left off after the last byte.
                sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
                macAddr = sb.toString();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return macAddr;
    }

    /**
     * Probes subnet + ".1" through ".254" one at a time, with up to 1000 ms each, so it can block
     * the calling thread for about four minutes. Results only go to the log.
     */
    public void checkHosts(String subnet) {
        for (int i = 1; i < 255; i++) {
            String host = subnet + "." + i;
            try {
                if (InetAddress.getByName(host).isReachable(1000)) {
                    Log.d("REACHABLE", "REACHABLE " + host);
                } else {
                    Log.d("REACHABLE", "NOT REACHABLE " + host);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        if(mFinishListener != null)
            mFinishListener.onFinished(mHostList);
    }

}
