package aplus.psychologiedeenfance;

/**
 * One choice of a checklist: its name and its value, 1 when ticked and 0 when not.
 */
public class Model {
    String name;
    int value;

    public Model(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }
    public int getValue() {
        return value;
    }
}
