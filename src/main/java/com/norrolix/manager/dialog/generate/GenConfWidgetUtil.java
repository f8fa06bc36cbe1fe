/*
 * Builds the SWT input rows for a generator's configurable properties and binds each row to the
 * configuration through a PropertySetter. createPropertyComposite reads the property's widget type
 * and hands off to one builder. Each builder makes a sub-container, a label (or a captioned check
 * box) and an input control, then attaches a PropertySetter to that control with setData. The
 * setter's load copies the config value into the widget, set pushes the widget value back through
 * the shared GeneratorService, and setEnable asks the service whether the row is active. Apart
 * from the read-only row, builders leave the input empty or at the widget's default, so load must
 * run before a row shows the stored value.
 */
package com.norrolix.manager.dialog.generate;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.manager.model.generate.IGeneratorConfig;
import com.norrolix.manager.service.generate.GeneratorService;
import com.norrolix.manager.service.generate.util.GenerateComponentContext;
import com.norrolix.sdk.generate.config.PropertyWidgetType;
import com.norrolix.tool.transport.support.gui.TransportWidgetsUtil;

import java.io.File;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 生成器选项控件工具类
 */
public class GenConfWidgetUtil extends TransportWidgetsUtil {
	/**
	 * Shared by every setter built here and fetched once, when the class is initialized, so all
	 * rows go through this one reference.
	 */
	static private GeneratorService generatorService = GenerateComponentContext.getGeneratorService();

	/**
	 * Protected, so only subclasses and the package can create an instance; every builder is
	 * static.
	 */
	protected GenConfWidgetUtil() {
		
	}
	
	/**
	 * 根据参数生成控件（label+input（text/combo/checkbox））
	 */
	public static Control[] createPropertyComposite(Composite parent, final IGeneratorConfig generatorConfig,
			final String propertyKey, String hotKey) {
		// The type picks the builder. Each builder returns the input control at index 1, with its
		// label at index 0 (null for a checkbox) and, for file and folder rows, the browse button
		// at index 2.
		PropertyWidgetType widgetType = generatorConfig.getPropertyWidgetType(propertyKey);
		
		switch (widgetType) {
		case READONLY:
			return createReadOnlyComposite(parent, generatorConfig, propertyKey);
		case INTEGER:
			return createIntegerComposite(parent, generatorConfig, propertyKey, hotKey);
		case DECIMAL:
			return createDecimalComposite(parent, generatorConfig, propertyKey, hotKey);
		case TEXT:
			return createTextComposite(parent, generatorConfig, propertyKey, hotKey);
		case MULTITEXT:
			return createMultiTextComposite(parent, generatorConfig, propertyKey, hotKey);
		case CHECKBOX:
			return createCheckComposite(parent, generatorConfig, propertyKey, hotKey);
		case COMBO:
			return createComboComposite(parent, generatorConfig, propertyKey, hotKey);
		case FILE:
			return createFileComposite(parent, generatorConfig, propertyKey, hotKey);
		case FOLDER:
			return createPathComposite(parent, generatorConfig, propertyKey, hotKey);
		case DATE:
			return createDateComposite(parent, generatorConfig, propertyKey, hotKey);
		case TIME:
			return createTimeComposite(parent, generatorConfig, propertyKey, hotKey);
		// Any type without a case here gets no widgets and a null array, so callers must handle
		// null.
		default:
			return null;
		}
		
	}
	
	public static Control[] createReadOnlyComposite(Composite parent, final IGeneratorConfig generatorConfig,
			final String key) {
		int cols = 2;
		Composite container = getSubContainer(parent, 1, cols);
		setCompositeGridAlignment(container, SWT.FILL, SWT.TOP, true, false);
		// Passing a null hot key makes labelText return the plain text plus a colon, so a
		// read-only row has no mnemonic.
		Label label = getLabel(container, labelText(generatorConfig.getPropertyText(key), null), 1);
		
		// Unlike the editable rows, the value is filled in at creation rather than waiting for
		// load.
		final Label labelValue = getLabel(container, generatorConfig.getPropertyValue(key).toString(), 1);
		
		// Only load does work here. A read-only row never writes back and is never disabled, so
		// set and setEnable are left empty.
		labelValue.setData(new PropertySetter(generatorConfig, key) {
			
			@Override
			public void set() {		// 只读不需要写
				
			}

			@Override
			public void setEnable() {	// 只读不存在禁用
				
			}

			@Override
			public void load() {
				labelValue.setText(generatorConfig.getPropertyValue(key).toString());
			}
				
		});
		
		return new Control[] { label, labelValue };
	}
	
	public static Control[] createTextComposite(Composite parent, final IGeneratorConfig generatorConfig,
			final String key, String hotKey) {
		int cols = 2;
		Composite container = getSubContainer(parent, 1, cols);
		setCompositeGridAlignment(container, SWT.FILL, SWT.TOP, true, false);
		final Label label = getLabel(container, labelText(generatorConfig.getPropertyText(key), hotKey), 1);
		
		// getTextItem fills in the current value, but the next line blanks it again, so the text
		// is filled only when the setter's load runs.
		final Text text = getTextItem(container, generatorConfig.getPropertyValue(key).toString(), 1, true, -1);
		final GridData gridData = (GridData) text.getLayoutData();
		text.setText("");
		// Freezes the field's width once layout settles. The first two resize events are skipped.
		// On the third, a current width of, say, 240 pixels becomes widthHint 240, grabbing of
		// extra space is turned off, and widthFixed stops any later change.
		text.addControlListener(new ControlAdapter() {
			private boolean widthFixed = false;
			private int resized = 0;
			
		    public void controlResized(ControlEvent e) {
		    	resized++;
		    	if(!widthFixed && resized > 2) {
					int currWidth = text.getSize().x;
					gridData.widthHint = currWidth;
					gridData.grabExcessHorizontalSpace = false;
					text.setLayoutData(gridData);
					widthFixed = true;
					// Re-lays out the parent so the new width hint takes effect at once.
					text.getParent().layout();
		    	}
		    }
		});
		
		text.setData(new PropertySetter(generatorConfig, key) {
			
			@Override
			public void set() {
				// If the service rejects the text, load puts the stored value back into the field
				// before the exception goes on to the caller, so the widget never shows a value
				// the config does not hold.
				try {
					generatorService.setProperty(generatorConfig, key, text.getText());
				} catch (Exception e) {
					load();
					throw e;
				}
			}

			@Override
			public void setEnable() {
				// The label is greyed together with the text so the whole row looks disabled.
				boolean enable = generatorService.isWidgetEnable(generatorConfig, key);
				label.setEnabled(enable);
				text.setEnabled(enable);
			}

			@Override
			public void load() {
				text.setText(generatorConfig.getPropertyValue(key).toString());
			}
				
		});
		
		return new Control[] { label, text };
	}
	
	public static Control[] createIntegerComposite(Composite parent, final IGeneratorConfig generatorConfig,
			final String key, String hotKey) {
		Control[] textControl = createTextComposite(parent, generatorConfig, key, hotKey);
		// This is the same row as plain text, plus the base class's numeric verify listener on the
		// Text at index 1. The value is still stored as the field's string by the text setter.
		setNumTextVerifyListener((Text)textControl[1], false);
		
		return textControl;
	}
	
	public static Control[] createDecimalComposite(Composite parent, final IGeneratorConfig generatorConfig,
			final String key, String hotKey) {
		Control[] textControl = createTextComposite(parent, generatorConfig, key, hotKey);
		// This is the plain text row with the base class's decimal verify listener added. Storage
		// again goes through the text setter as a string.
		setDecTextVerifyListener((Text)textControl[1], false);
		
		return textControl;
	}
	
	public static Control[] createMultiTextComposite(Composite parent, final IGeneratorConfig generatorConfig,
			final String key, String hotKey) {
		int cols = 2;
		Composite container = getSubContainer(parent, 1, cols);
		setCompositeGridAlignment(container, SWT.FILL, SWT.TOP, true, false);
		final Label label = getLabel(container, labelText(generatorConfig.getPropertyText(key), hotKey), 1);
		// Pins the label to the top so it lines up with the first line of the 120-pixel-tall text
		// box instead of its middle.
		GridData gridData = ((GridData)label.getLayoutData());
		gridData.verticalAlignment = SWT.TOP;
		
		// Built directly instead of through getTextItem because it needs multi-line, wrapping and
		// scroll-bar styles.
		Text text = new Text(container, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP | SWT.MULTI);
		final GridData textGrid = new GridData();
		textGrid.verticalSpan = 1;
		textGrid.horizontalSpan = 1;
		textGrid.heightHint = 120;
		textGrid.grabExcessHorizontalSpace = true;
		textGrid.horizontalAlignment = SWT.FILL;
		textGrid.verticalAlignment = SWT.FILL;
		text.setLayoutData(textGrid);
		final Text textItem = text;
		text.setText("");
		// Uses the same width freeze as the single-line row: on the third resize the width is
		// fixed, so long input wraps or scrolls instead of widening the column.
		text.addControlListener(new ControlAdapter() {
			private boolean widthFixed = false;
			private int resized = 0;
			
		    public void controlResized(ControlEvent e) {
		    	resized++;
		    	if(!widthFixed && resized > 2) {
		    		int currWidth = textItem.getSize().x;
		    		textGrid.widthHint = currWidth;
		    		textGrid.grabExcessHorizontalSpace = false;
					textItem.setLayoutData(textGrid);
					widthFixed = true;
					textItem.getParent().layout();
		    	}
		    }
		});
		
		text.setData(new PropertySetter(generatorConfig, key) {
			
			@Override
			public void set() {
				try {
					// As with the single-line row, a rejected value is undone by load and the
					// exception is passed on.
					generatorService.setProperty(generatorConfig, key, text.getText());
				} catch (Exception e) {
					load();
					throw e;
				}
			}

			@Override
			public void setEnable() {
				boolean enable = generatorService.isWidgetEnable(generatorConfig, key);
				label.setEnabled(enable);
				text.setEnabled(enable);
			}

			@Override
			public void load() {
				text.setText(generatorConfig.getPropertyValue(key).toString());
			}
				
		});
		
		return new Control[] { label, text };
	}
	
	
	public static Control[] createCheckComposite(Composite parent, IGeneratorConfig generatorConfig,
			final String key, String hotKey) {
		final int cols = 1;
		Composite container = getSubContainer(parent, 1, cols);
		setCompositeGridAlignment(container, SWT.FILL, SWT.TOP, true, false);
		// The check box carries its own caption, so no separate label is made and the mnemonic
		// goes on the button through buttonText.
		Button checkButton = getCheckButton(container, buttonText(generatorConfig.getPropertyText(key), hotKey), 1);
		final Button checker = checkButton;
		
		checkButton.setData(new PropertySetter(generatorConfig, key) {
			
			@Override
			public void set() {
				try {
					// The property is stored as a boolean, not as text.
					boolean checked = checker.getSelection();
					generatorService.setProperty(generatorConfig, key, checked);
				} catch (Exception e) {
					load();
					throw e;
				}
			}

			@Override
			public void setEnable() {
				boolean enable = generatorService.isWidgetEnable(generatorConfig, key);
				checker.setEnabled(enable);
			}

			@Override
			public void load() {
				// Because of the cast, the stored value must be a Boolean; any other type throws
				// ClassCastException.
				checker.setSelection((Boolean)generatorConfig.getPropertyValue(key));
			}
				
		});
		
		// Index 0 is null because there is no label; index 1 stays the input control, as in the
		// other builders.
		return new Control[] { null, checkButton };
	}
	
	public static Control[] createComboComposite(Composite parent, final IGeneratorConfig generatorConfig,
			final String key, String hotKey) {
		int cols = 2;
		Composite container = getSubContainer(parent, 1, cols);
		setCompositeGridAlignment(container, SWT.FILL, SWT.TOP, true, false);
		final Label label = getLabel(container, labelText(generatorConfig.getPropertyText(key), hotKey), 1);
		
		// Created with no items; the options arrive only when load runs.
		final Combo combo = getComboItem(container, null, 1, -1, true, true);
		
		combo.setData(new PropertySetter(generatorConfig, key) {
			
			@Override
			public void set() {
				try {
					// Stores the combo's displayed text, not the index of the selection.
					generatorService.setProperty(generatorConfig, key, combo.getText());
				} catch (Exception e) {
					load();
					throw e;
				}
			}

			@Override
			public void setEnable() {
				boolean enable = generatorService.isWidgetEnable(generatorConfig, key);
				label.setEnabled(enable);
				combo.setEnabled(enable);
			}

			@Override
			public void load() {
				// Options are fetched from the service on every load, and the whole item list is
				// replaced each time.
				String[] options = generatorService.getOptions(generatorConfig, key);
				combo.setItems(options);
				String defaultOption = generatorConfig.getPropertyValue(key).toString();
				int i;
				// Linear search for the stored value. For example, options {A, B, C} with value B
				// stop at i = 1. With no match, i ends at options.length, one past the last item.
				for(i = 0; i < options.length; i++) {
					if(defaultOption.equals(options[i])) {
						break;
					}
				}
				combo.select(i);
			}
				
		});
		
		return new Control[] { label, combo };
	}
	
	public static Control[] createDateComposite(Composite parent, final IGeneratorConfig generatorConfig,
            final String key, String hotKey) {
        int cols = 2;
        Composite container = getSubContainer(parent, 1, cols);
        setCompositeGridAlignment(container, SWT.FILL, SWT.TOP, true, false);
        final Label label = getLabel(container, labelText(generatorConfig.getPropertyText(key), hotKey), 1);
        
        // A drop-down date picker. It shows its own default date until load runs.
        final DateTime datePicker = new DateTime(container, SWT.DATE | SWT.DROP_DOWN);
        
        datePicker.setData(new PropertySetter(generatorConfig, key) {
            
            @Override
            public void set() {
                try {
                    // SWT months run 0 to 11 while LocalDate expects 1 to 12, so picker month 0
                    // becomes January. The value is stored as a yyyy-MM-dd string, the same layout
                    // that load reads with ISO_LOCAL_DATE.
                    LocalDate localDate = LocalDate.of(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDay());
                    String dateStr = localDate.format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd"));
                    generatorService.setProperty(generatorConfig, key, dateStr);
                } catch (Exception e) {
                    load();
                    throw e;
                }
            }

            @Override
            public void setEnable() {
                boolean enable = generatorService.isWidgetEnable(generatorConfig, key);
                label.setEnabled(enable);
                datePicker.setEnabled(enable);
            }

            @Override
            public void load() {
                // 从属性值中获取日期字符串，假设格式为yyyy-MM-dd
                String date = generatorConfig.getPropertyValue(key).toString();
                // A stored value not in yyyy-MM-dd form makes parse throw before the picker is
                // changed.
                LocalDate localDate = LocalDate.parse(date, java.time.format.DateTimeFormatter.ISO_LOCAL_DATE);
                datePicker.setYear(localDate.getYear());
                datePicker.setMonth(localDate.getMonthValue() - 1); // SWT的月份从0开始
                datePicker.setDay(localDate.getDayOfMonth());
            }
        });
        
        return new Control[] { label, datePicker };
    }

    public static Control[] createTimeComposite(Composite parent, final IGeneratorConfig generatorConfig,
            final String key, String hotKey) {
        int cols = 2;
        Composite container = getSubContainer(parent, 1, cols);
        setCompositeGridAlignment(container, SWT.FILL, SWT.TOP, true, false);
        final Label label = getLabel(container, labelText(generatorConfig.getPropertyText(key), hotKey), 1);
        
        final DateTime timePicker = new DateTime(container, SWT.TIME);

        timePicker.setData(new PropertySetter(generatorConfig, key) {
            
            @Override
            public void set() {
                try {
                    // The value is stored as a 24-hour HH:mm:ss string. For example, hours 9,
                    // minutes 5 and seconds 0 give 09:05:00, the same pattern that load parses.
                    LocalTime localTime = LocalTime.of(timePicker.getHours(), timePicker.getMinutes(), timePicker.getSeconds());
                    String timeStr = localTime.format(java.time.format.DateTimeFormatter.ofPattern("HH:mm:ss"));
                    generatorService.setProperty(generatorConfig, key, timeStr);
                } catch (Exception e) {
                    load();
                    throw e;
                }
            }

            @Override
            public void setEnable() {
                boolean enable = generatorService.isWidgetEnable(generatorConfig, key);
                label.setEnabled(enable);
                timePicker.setEnabled(enable);
            }

            @Override
            public void load() {
                // 从属性值中获取时间字符串，假设格式为HH:mm:ss
                String time = generatorConfig.getPropertyValue(key).toString();
                // All three fields are required: a stored value such as 09:05, without seconds,
                // makes parse throw.
                LocalTime localTime = LocalTime.parse(time, java.time.format.DateTimeFormatter.ofPattern("HH:mm:ss"));
                timePicker.setHours(localTime.getHour());
                timePicker.setMinutes(localTime.getMinute());
                timePicker.setSeconds(localTime.getSecond());
            }
        });
        
        return new Control[] { label, timePicker };
    }

	
	public static Control[] createPathComposite(Composite parent, IGeneratorConfig generatorConfig,
			final String key, String hotKey) {
		int cols = 3;
		Composite fileDirContainer = getSubContainer(parent, 1, cols);
		setCompositeGridAlignment(fileDirContainer, SWT.FILL, SWT.TOP, true, false);
		
		// 导出文件路径
    	Label labelDestination = getLabel(fileDirContainer, 
    			Messages.getMessage("tool.export.page.file_exp_info.file_dir"), 1);
    	// The label text comes from a fixed message, not from the property text, and carries no
    	// mnemonic.
    	final Label label = labelDestination;

    	final Text text = getTextItem(fileDirContainer, "", 1, true, -1);
    	
    	// 导出文件路径 - 浏览按钮
    	final Button buttonSelectDest = getNormalButton(fileDirContainer, 
    			Messages.getMessage("common.button.browse"), 1, -1);
    	buttonSelectDest.addSelectionListener(new SelectionAdapter() {
    		
    		public void widgetSelected(SelectionEvent event) {
    			// Cancelling returns null and leaves the current path. Choosing a folder only
    			// fills the field; the config is written only when set runs.
    			DirectoryDialog dlg = new DirectoryDialog(parent.getShell(), SWT.OPEN);
    			dlg.setMessage(Messages.getMessage("page.label.savedir"));
    			String fileName = dlg.open();
    			if (fileName != null) {
    				text.setText(fileName);
    			}
    		}
    	});
		
		text.setData(new PropertySetter(generatorConfig, key) {
			
			@Override
			public void set() {
				try {
					generatorService.setProperty(generatorConfig, key, text.getText());
				} catch (Exception e) {
					load();
					throw e;
				}
			}

			@Override
			public void setEnable() {
				boolean enable = generatorService.isWidgetEnable(generatorConfig, key);
				label.setEnabled(enable);
				text.setEnabled(enable);
				// All three controls share one enabled state, so the browse button cannot change a
				// disabled path.
				buttonSelectDest.setEnabled(enable);
			}

			@Override
			public void load() {
				text.setText(generatorConfig.getPropertyValue(key).toString());
			}
				
		});
		return new Control[] { label, text, buttonSelectDest };
	}
	
	public static Control[] createFileComposite(Composite parent, IGeneratorConfig generatorConfig,
			final String key, String hotKey) {
		int cols = 3;
		Composite container = getSubContainer(parent, 1, cols);
        setCompositeGridAlignment(container, SWT.FILL, SWT.TOP, true, false);
		final Label label = GenConfWidgetUtil.getLabel(container, labelText(generatorConfig.getPropertyText(key), hotKey), 1);
		
		final Text txtDataFile = GenConfWidgetUtil.getTextItem(container, "", 1, true, -1);
		final Button buttonSelectFile = GenConfWidgetUtil.getNormalButton(container, 
				Messages.getMessage("tool.import.page.select_file.browse"), 1, 100);
		
		buttonSelectFile.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(parent.getShell(), SWT.OPEN);
				dialog.setFilterNames(new String[] { Messages
						.getMessage("manager.dialog.generate.util.widget.filterName.text") });
				// The dialog offers only *.TXT files through its filter.
				dialog.setFilterExtensions(new String[] { "*.TXT" });
				// trimToEmpty turns the null from a cancelled dialog into an empty string, so one
				// check covers both cancel and blank input.
				String fileName = StringUtil.trimToEmpty(dialog.open());
				if (StringUtil.isEmpty(fileName)) {
					return;
				}

				// 校验所选文件是否存在
				if (!new File(fileName).exists()) {
					SimpleMessageDialog.openError(parent.getShell(),
							Messages.getMessage(
									"manager.editor.table_browse.table_browse_editor.import_dialog.error_file_not_exist"));
					return;
				}

				txtDataFile.setText(fileName);
			}
		});
		
		txtDataFile.setData(new PropertySetter(generatorConfig, key) {
			
			@Override
			public void set() {
				try {
					generatorService.setProperty(generatorConfig, key, txtDataFile.getText());
				} catch (Exception e) {
					load();
					throw e;
				}
			}

			@Override
			public void setEnable() {
				boolean enable = generatorService.isWidgetEnable(generatorConfig, key);
				label.setEnabled(enable);
				txtDataFile.setEnabled(enable);
				buttonSelectFile.setEnabled(enable);
			}

			@Override
			public void load() {
				txtDataFile.setText(generatorConfig.getPropertyValue(key).toString());
			}
				
		});
		
		return new Control[] { label, txtDataFile, buttonSelectFile };
	}
	
	

	/**
	 * Adds SWT's & mnemonic marker. Text Name with hot key N gives "Name(&N): ", and with no hot
	 * key just "Name: ".
	 */
	protected static String labelText(String text, String hotKey) {
		if(StringUtil.isEmpty(hotKey))
			return text + ": ";
		return text + "(&" + hotKey + "): ";
	}
	
	/**
	 * Works like labelText but without the trailing colon, for captions on buttons.
	 */
	protected static String buttonText(String text, String hotKey) {
		if(StringUtil.isEmpty(hotKey))
			return text;
		return text + "(&" + hotKey + ")";
	}
	
	/**
	 * Binds one widget row to one property. Builders put an instance on the input control with
	 * setData, and each anonymous subclass closes over its own widgets and the same config and key
	 * it passes to this constructor.
	 */
	public static abstract class PropertySetter {
		private IGeneratorConfig generatorConfig;
		private String propertyKey;
		
		public PropertySetter(IGeneratorConfig generatorConfig, String propertyKey) {
			this.generatorConfig = generatorConfig;
			this.propertyKey = propertyKey;
		}
		
		public IGeneratorConfig getGeneratorConfig() {
			return generatorConfig;
		}
		
		public String getPropertyKey() {
			return propertyKey;
		}
		
		/**
		 * Writes the widget value into the config. In every editable builder here, a failure
		 * reloads the widget and rethrows.
		 */
		public abstract void set();
		
		/**
		 * Enables or disables all of a row's controls as the service decides.
		 */
		public abstract void setEnable();
		
		/**
		 * Copies the config value into the widget, overwriting whatever is shown.
		 */
		public abstract void load();
	}
}
