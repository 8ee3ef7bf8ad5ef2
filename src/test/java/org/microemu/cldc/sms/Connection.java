/*
 * Supplies the connection for "sms" names: openConnection throws ConnectionNotFoundException while
 * the static paid flag is false, and otherwise returns an anonymous MessageConnection. That
 * connection's newMessage hands out a bare TextMessage that holds only an address and a text, and
 * send appends the opened name, a space and the message's text to the shared sent vector. Because
 * paid is read once per open, tests set it before the purchase starts and reset it afterwards.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Tests only: the emulator's "sms://" connection, which MicroEmulator looks up by this name, ahead
 * of microemu-jsr-120's own, which opens nothing. While paid is false it refuses; set to true, a
 * send succeeds and the messages are kept in sent.
 */
public class Connection implements ConnectionImplementation
{
    /**
     * volatile, so a value written on a test's thread is seen by whichever thread opens the
     * connection.
     */
    public static volatile boolean paid = false;
    /**
     * Only grows: each send adds one entry and nothing here clears it, so the entries pile up
     * across tests.
     */
    public static final Vector<String> sent = new Vector<String>();

    public javax.microedition.io.Connection openConnection(final String name, int mode, boolean timeouts) throws IOException
    {
        if (!paid)
        {
            // The caller gets an IOException subclass before any message is built, so nothing
            // reaches sent.
            throw new ConnectionNotFoundException(name);
        }
        return new MessageConnection()
        {
            public Message newMessage(String type)
            {
                return new TextMessage()
                {
                    private String address;
                    private String text;

                    public String getAddress()
                    {
                        return address;
                    }

                    public Date getTimestamp()
                    {
                        return null;
                    }

                    public void setAddress(String address)
                    {
                        this.address = address;
                    }

                    public String getPayloadText()
                    {
                        return text;
                    }

                    public void setPayloadText(String payload)
                    {
                        text = payload;
                    }

                    public String toString()
                    {
                        // send depends on this: its entry shows the payload text, or "null" when
                        // no text was set.
                        return text;
                    }
                };
            }

            public Message newMessage(String type, String address)
            {
                // The address argument is dropped. send records the name the connection was opened
                // with, not this address.
                return newMessage(type);
            }

            public int numberOfSegments(Message message)
            {
                return 1;
            }

            public Message receive()
            {
                return null;
            }

            public void send(Message message)
            {
                sent.addElement(name + " " + message);
            }

            public void setMessageListener(MessageListener listener)
            {
            }

            public void close()
            {
            }
        };
    }
}
