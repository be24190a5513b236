package com.renronor.model.type;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The shop type.
 *
 */
public class ShopType implements Serializable
{
    /**
     * The Constant serialVersionUID.
     */
    private static final long serialVersionUID = -3944945174102086032L;

    /**
     * The Constant RESTAURANT_ID.
     */
    public static final int RESTAURANT_ID = 1;

    /**
     * The Constant ENTERTAINMENT_ID.
     */
    public static final int ENTERTAINMENT_ID = 80;

    /**
     * The Constant STORE_ID.
     */
    public static final int STORE_ID = 109;

    /**
     * The Constant BEAUTY_ID.
     */
    public static final int BEAUTY_ID = 134;

    /**
     * The Constant WEDDING_ID.
     */
    public static final int WEDDING_ID = 144;

    /**
     * The Constant BABY_ID.
     */
    public static final int BABY_ID = 160;

    /**
     * The Constant SPORTS_ID.
     */
    public static final int SPORTS_ID = 169;

    /**
     * The Constant HOTEL_ID.
     */
    public static final int HOTEL_ID = 191;

    /**
     * The Constant CAR_ID.
     */
    public static final int CAR_ID = 208;

    /**
     * The Constant SERVICE_ID.
     */
    public static final int SERVICE_ID = 238;

    /**
     * The Constant FURNISHING_ID.
     */
    public static final int FURNISHING_ID = 612;

    /**
     * The id.
     */
    private int id;

    /**
     * The parent id.
     */
    private int parentId;

    /**
     * The name.
     */
    private String name;

    /**
     * The image.
     */
    private String image;

    /**
     * The color.
     */
    private int color;

    /**
     * The child list.
     */
    private List<ShopType> children = new ArrayList<ShopType>();

    /**
     * The map collection.
     */
    private static LinkedHashMap<Integer, ShopType> shopTypes;

    /**
     * Gets the id
     * 
     * @return the id
     */
    public Integer getId()
    {
        // The int field is boxed on return, so the result is never null.
        return id;
    }

    /**
     * sets the id
     * 
     * @param id the id to set
     */
    public void setId(Integer id)
    {
        // The argument is unboxed, so passing null throws NullPointerException.
        this.id = id;
    }

    /**
     * Gets the parent id
     * 
     * @return the parent id
     */
    public Integer getParentId()
    {
        return parentId;
    }

    /**
     * sets the parent id
     * 
     * @param parentId the parent id to set
     */
    public void setParentId(Integer parentId)
    {
        this.parentId = parentId;
    }

    /**
     * Gets the color
     * 
     * @return the color
     */
    public int getColor()
    {
        return color;
    }

    /**
     * sets the color
     * 
     * @param color the color to set
     */
    public void setColor(int color)
    {
        this.color = color;
    }

    /**
     * Gets the name
     * 
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * sets the name
     * 
     * @param name the name to set
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Resolve the image, walking up the parents until one has an image.
     * 
     * @param type the shop type
     * @return the image name
     */
    private static final String resolveImage(ShopType type)
    {
        // Walks parent links through the shared registry until a non-empty image is found. Parent
        // links must not form a cycle, or this loop never ends. Returns null when no ancestor has
        // an image or no registry is set.
        while (type != null)
        {
            if (type.image != null && type.image.length() > 0)
            {
                return type.image;
            }

            type = findShopType(type.getParentId());
        }

        return null;
    }

    /**
     * Gets the image
     * 
     * @return the image
     */
    public String getImage()
    {
        // The stored image may be empty while this still returns an ancestor's image.
        return resolveImage(this);
    }

    /**
     * Sets the image.
     * 
     * @param image the image to set
     */
    public void setImage(String image)
    {
        this.image = image;
    }

    /**
     * Gets the children data
     * 
     * @return the children
     */
    public List<ShopType> getChildren()
    {
        return children;
    }

    /**
     * Collect shop type Ids
     * 
     * @param childIds the child id list
     */
    private final void collectIds(List<Integer> childIds)
    {
        // Depth-first, parent before its subtree, without this node's own id. Root 1 with children
        // 2 (which has child 4) and 3 gives [2, 4, 3].
        for (ShopType child : this.children)
        {
            childIds.add(child.getId());
            child.collectIds(childIds);
        }
    }

    /**
     * Gets the shop ids
     * 
     * @return the shop ids
     */
    public int[] toIds()
    {
        // collect child ids
        List<Integer> childIds = new ArrayList<Integer>();
        // The result leaves out this type's own id. An empty array means there are no children.
        this.collectIds(childIds);

        // store in int array
        int[] ids = new int[childIds.size()];
        for (int i = 0; i < ids.length; i++)
        {
            ids[i] = childIds.get(i);
        }

        return ids;
    }

    /**
     * Gets the shop id string
     * 
     * @return the shop id string
     */
    public String toIdsString()
    {
        // collect child ids
        List<Integer> childIds = new ArrayList<Integer>();
        this.collectIds(childIds);

        // join own id and child ids
        StringBuilder builder = new StringBuilder();
        // Unlike toIds, the own id comes first. For the tree above this gives "1, 2, 4, 3".
        builder.append("" + this.getId());

        Iterator<Integer> it = childIds.iterator();
        while (it.hasNext())
        {
            builder.append(", " + it.next());
        }

        return builder.toString();
    }

    /**
     * Sets the shop types.
     * 
     * @param list the shop type list
     */
    public static final void setShopTypes(List<ShopType> list)
    {
        // The registry is replaced before the loops run, so a null list throws after the registry
        // has already been emptied.
        shopTypes = new LinkedHashMap<Integer, ShopType>();
        ShopType shopType = null;

        // All ids are registered before any parent is looked up, so a child may come before its
        // parent in the list. With duplicate ids, the later object replaces the earlier one in the
        // map.
        for (int i = 0; i < list.size(); i++)
        {
            shopType = list.get(i);
            shopTypes.put(shopType.getId(), shopType);
        }

        // Children lists are appended to and never cleared, so passing the same objects again adds
        // them twice. A parentId that is not registered, such as 0, leaves the type without a
        // parent.
        for (int i = 0; i < list.size(); i++)
        {
            shopType = list.get(i);

            ShopType parent = shopTypes.get(shopType.getParentId());
            if (parent != null)
            {
                parent.getChildren().add(shopType);
            }
        }
    }

    /**
     * Sets the current shop types.
     * 
     * @param types the shop types to set
     */
    public static final void setShopTypes(LinkedHashMap<Integer, ShopType> types)
    {
        // Stores the given map itself. Children lists are not rebuilt from it.
        shopTypes = types;
    }

    /**
     * Gets the shop types.
     * 
     * @return the shop types
     */
    public static final LinkedHashMap<Integer, ShopType> getShopTypes()
    {
        return shopTypes;
    }

    /**
     * Find out the shop type of the special id.
     * 
     * @param id the special id
     * @return the shop type
     */
    public static final ShopType findShopType(int id)
    {
        // Returns null when no registry has been set or the id is unknown.
        return shopTypes != null ? shopTypes.get(id) : null;
    }

    /**
     * Find out the root shop type of the given shop type.
     * 
     * @param shopType the shop type
     * @return the shop type
     */
    public static final ShopType findRootShopType(ShopType shopType)
    {
        // Climbs until it reaches a type whose parent is not registered. A null input or a missing
        // registry gives null. A cycle in parent ids makes this loop forever.
        while (shopTypes != null && shopType != null)
        {
            ShopType parent = findShopType(shopType.parentId);
            if (parent == null)
            {
                return shopType;
            }

            shopType = parent;
        }

        return null;
    }

    /**
     * Gets the top shop types.
     * 
     * @return the top shop types
     */
    public static final List<ShopType> getTopShopTypes()
    {
        List<ShopType> result = new ArrayList<ShopType>();
        if (shopTypes != null)
        {
            for (ShopType type : shopTypes.values())
            {
                // Only parentId 0 counts here. findRootShopType treats any unregistered parent as
                // a root, so the two can disagree.
                if (type.getParentId() == 0)
                {
                    result.add(type);
                }
            }
        }

        return result;
    }

    /**
     * Override Object.equals.
     * 
     * @param o the Object object
     * @return return true or false.
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ShopType shopType = (ShopType) o;

        // image and children are not compared.
        if (color != shopType.color) return false;
        if (id != shopType.id) return false;
        if (parentId != shopType.parentId) return false;
        if (name != null ? !name.equals(shopType.name) : shopType.name != null)
                return false;

        return true;
    }

    /**
     * Override Object.hashCode.
     * 
     * @return return the hashcode.
     * @see Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        int result = id;
        result = 31 * result + parentId;
        result = 31 * result + color;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        return result;
    }

    /**
     * Sync the shop type.
     * 
     * @param shopType the shop type
     */
    public void sync(ShopType shopType)
    {
        // Copies only when the ids match. image and children are left as they are, and a changed
        // parentId does not move this object into the new parent's children list.
        if (shopType != null && shopType.id == this.id)
        {
            this.name = shopType.name;
            this.color = shopType.color;
            this.parentId = shopType.parentId;
        }
    }
}
