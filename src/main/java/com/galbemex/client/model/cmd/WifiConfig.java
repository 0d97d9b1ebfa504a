/*
 * Holds fixed-length byte buffers for the uap, sta, server domain and address settings plus two
 * int fields, with a fixed total size.
 */
package com.galbemex.client.model.cmd;

public class WifiConfig {
    public byte[] uap_ssid = new byte[32];
    public byte[] uap_key = new byte[32];
    public byte[] sta_ssid = new byte[32];
    public byte[] sta_key = new byte[32];
    public byte[] server_domain = new byte[64];
    public int server_port;
    public int dhcp_enable;
    public byte[] ip = new byte[16];
    public byte[] mask = new byte[16];
    public byte[] gateway = new byte[16];
    public byte[] dns = new byte[16];
    public byte[] mac = new byte[18];


    /**
     * 282 is the byte arrays' 274 bytes (4×32, 64, 4×16, 18) plus 4 bytes for each of the two
     * ints.
     */
    public short getSize()
    {
        return 282;
    }
}
