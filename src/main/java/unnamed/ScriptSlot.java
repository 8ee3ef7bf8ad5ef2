package unnamed;

/** One enemy of a scripted fight (opcode 23): its kind (which sprite) and its level. */
public final class ScriptSlot
{
    public int kind = 0;
    public int level = 0;

    public ScriptSlot(int kind, int level)
    {
        this.kind = kind;
        this.level = level;
    }
}
