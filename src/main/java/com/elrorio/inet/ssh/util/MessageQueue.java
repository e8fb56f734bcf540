/*
 * Blocking first-in, first-out hand-off of Message objects between threads: nextMessage waits
 * until putMessage has added one, and both lock the same queue object.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.transport.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageQueue
{
    private final List messages;

    public MessageQueue()
    {
        messages = new ArrayList();
    }

    public synchronized Message nextMessage()
    {
        while (messages.isEmpty())
        {
            try
            {
                // Interrupts are swallowed and the loop rechecks, so a waiting caller leaves only
                // by receiving a message.
                wait();
            }
            catch (InterruptedException e)
            {
                // keep waiting for a message
            }
        }

        return (Message)messages.remove(0);
    }

    public synchronized void putMessage(Message message)
    {
        messages.add(message);
        // Wakes every waiter; each rechecks emptiness, so only as many return as there are
        // messages.
        notifyAll();
    }
}
