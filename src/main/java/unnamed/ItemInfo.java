/*
 * Holds seven values describing one item: an index, a count and five strings. Public final getters
 * expose them, but the setters are package-private, so only code in this package can fill an
 * instance in. Every field starts at 0 or null until it is set, and no setter checks or converts
 * its argument.
 */
package unnamed;

public final class ItemInfo
{
  private int index;
  private String path;
  private int count;
  private String name;
  private String text;
  private String extra;
  private String url;

  public final int getCount()
  {
    return this.count;
  }
  
  final void setCount(int count)
  {
    this.count = count;
  }

  public final String getText()
  {
    return this.text;
  }

  final void setText(String text)
  {
    this.text = text;
  }

  public final String getPath()
  {
    return this.path;
  }

  final void setPath(String path)
  {
    this.path = path;
  }

  public final int getIndex()
  {
    return this.index;
  }

  final void setIndex(int index) {
    this.index = index;
  }

  public final String getUrl()
  {
    return this.url;
  }

  final void setUrl(String url)
  {
    this.url = url;
  }

  public final String getName()
  {
    return this.name;
  }

  final void setName(String name)
  {
    this.name = name;
  }

  public final String getExtra()
  {
    return this.extra;
  }

  final void setExtra(String extra)
  {
    this.extra = extra;
  }
}
