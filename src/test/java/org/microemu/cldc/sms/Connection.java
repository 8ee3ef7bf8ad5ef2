package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Tests only: the emulator's "sms://" connection, which MicroEmulator looks up by this name. While
 * paid is false it refuses, as the emulator does without it; set to true, a send succeeds and the
 * messages are kept in sent.
 */
public class Connection implements ConnectionImplementation
{
    public static volatile boolean paid = false;
    public static final Vector<String> sent = new Vector<String>();

    public javax.microedition.io.Connection openConnection(final String name, int mode, boolean timeouts) throws IOException
    {
        if (!paid)
        {
            throw new ConnectionNotFoundException(name);
        }
        return new MessageConnection()
        {
            public Message newMessage(String type)
            {
                return new TextMessage()
                {
                    private String text;

                    public void setAddress(String address)
                    {
                    }

                    public void setPayloadText(String payload)
                    {
                        text = payload;
                    }

                    public String toString()
                    {
                        return text;
                    }
                };
            }

            public void send(Message message)
            {
                sent.addElement(name + " " + message);
            }

            public void close()
            {
            }
        };
    }
}
