package unnamed;

/** One enemy place of a scripted fight (opcode 23): its kind and strength. */
public final class ScriptSlot
{
    public int kind = 0;
    public int level = 0;
}
