package unnamed;

/** A unit in a battle: a party member's Fighter or an enemy. */
public class Unit extends Animation
{
    /** An effect on a unit that lasts some turns, such as a shield. */
    public static final class Effect
    {
        public int turns = 0;

        public boolean isActive()
        {
            return turns > 0;
        }
    }

    public int index = 0;
    public Effect[] effects = null;
    public boolean alive = true;
    public int animFrame = 0;
    /** An enemy's health, 武力 and 防御; a Fighter's live in its hero. */
    public int hp = 0;
    public int attack = 0;
    public int defense = 0;

    public Unit(String name, int index)
    {
        super(name, 0);
        this.index = index;
    }

    /** Shows the unit's pose of the given number. */
    public void playAnim(int pose)
    {
        animFrame = 0;
        setAction(pose);
    }

    /** After a fight: recovers. */
    public void rest()
    {
        alive = true;
    }

    /** Each turn: regains mana. */
    public void restoreMp()
    {
    }
}
