package com.qq.sms;

/**
 * Stand-in for the SMS billing service's client, which no registry serves. It hands the game the
 * message text and address it asks for and nothing more: it never reports a payment, so no
 * purchase can succeed through it (the send itself fails in the emulator).
 */
public class QQSMS
{
    private static final String ADDRESS = "1066000000";

    /** Billing mode 0: the game builds the message from the channel fields below. */
    public int getFeeMode()
    {
        return 0;
    }

    /** A message code for the given number of messages, and the address to send it to. */
    public String[] requestSMS(int count)
    {
        return new String[] { "SMS" + count, ADDRESS };
    }

    public String getChannelFirst()
    {
        return "0";
    }

    public String getChannelSecond()
    {
        return "0";
    }

    public String getInterChannel()
    {
        return "0";
    }

    public String getTerm()
    {
        return "0";
    }

    public String getQQ()
    {
        return "0";
    }

    /** The message for a fee code in the other billing modes, and its address. */
    public String[] getDoFeeCode(int feeCode, int gameId)
    {
        return new String[] { "FEE" + feeCode + " " + gameId, ADDRESS };
    }
}
