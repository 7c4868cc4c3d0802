/*
 * Collects raw byte arrays as Packet records. Each added packet is stamped with the current time,
 * version 1, channel 2 and code -1 before being appended. The list is created on the first
 * addPacket, so getPackets returns null until then.
 */
package com.melrotro.android.vibyte.bluetooth.manager.blemessage.requests;

import java.util.ArrayList;
import java.util.List;

public class PacketBatch extends BaseRecord {
    private List<Packet> packets;

    public PacketBatch() {
        super();
    }

    public void addPacket(byte[] buffer) {
        if (this.packets == null) {
            this.packets = new ArrayList<PacketBatch.Packet>();
        }

        Packet packet = new Packet();

        packet.setTimestamp(System.currentTimeMillis());
        packet.setVersion(1);
        packet.setChannel(2);
        packet.setCode(-1);

        // The array is stored by reference, so later changes by the caller show in the packet.
        packet.setData(buffer);

        this.packets.add(packet);
    }

    public List<Packet> getPackets() {
        return this.packets;
    }

    public class Packet extends BaseRecord {
        private byte[] data;

        public Packet() {
            super();
        }

        public byte[] getData() {
            return this.data;
        }

        public void setData(byte[] value) {
            this.data = value;
        }
    }


}
