package unnamed;

/** One running effect of a scene script: its opcode, its arguments, and whether it has ended. */
public final class ScriptEffect
{
    public int type = 0;
    public int[] args = null;
    public boolean done = false;
}
