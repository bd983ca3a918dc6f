/**
 * Plain mutable holder for a name, a value and two int positions, start and end.
 */
public final class Attribute {
    
    public String name;
    public String value;
    public int start;
    public int end;
}
