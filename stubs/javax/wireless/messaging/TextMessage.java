package javax.wireless.messaging;

/** Stand-in for JSR 120 (Wireless Messaging API), which no registry serves: a text message. */
public interface TextMessage extends Message
{
    void setPayloadText(String text);
}
