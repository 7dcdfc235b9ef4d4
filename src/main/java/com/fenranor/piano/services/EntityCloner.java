package com.fenranor.piano.services;

import com.artemis.Component;
import com.artemis.Entity;
import com.artemis.EntityEdit;
import com.artemis.World;
import com.artemis.utils.Bag;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.kotcrab.vis.runtime.component.VisID;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Creates entities in a world with their own copies of another entity's components, so a clone
 * draws and moves apart from its source. The VisID is left out, so lookups by id keep finding the
 * scene's entity.
 */
public class EntityCloner {
    private World world;

    public EntityCloner(World world) {
        this.world = world;
    }

    public Entity cloneEntity(Entity source) {
        Entity clone = world.createEntity();
        EntityEdit edit = clone.edit();
        Bag<Component> components = source.getComponents(new Bag<Component>());
        for (int i = 0; i < components.size(); i++) {
            Component component = components.get(i);
            if (!(component instanceof VisID)) copyFields(component, edit.create(component.getClass()));
        }
        return clone;
    }

    private void copyFields(Object from, Object to) {
        try {
            for (Class<?> type = from.getClass(); type != Component.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) continue;
                    field.setAccessible(true);
                    Object value = field.get(from);
                    // Colours are copied, so tinting the clone leaves the source as it is.
                    field.set(to, value instanceof Color ? new Color((Color) value) : value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new GdxRuntimeException("Cannot clone " + from.getClass().getName(), e);
        }
    }
}
