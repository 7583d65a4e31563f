/**
 * Hooks that create a map layer from a type and name, then configure it.
 */
public interface ElementFactory {
  
  MapLayer createElement(String type, String name);
  
  void configureElement(MapLayer layer);
}
