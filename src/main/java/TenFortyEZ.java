/*
 * Backs a simplified tax form page whose fields hold the form values as strings. checkFormInternal
 * parses the inputs and derives income, payments, a flat 15 percent tax, and either an amount owed
 * or a refund. checkForm recomputes and stays on this page, while submitForm recomputes and moves
 * to a ThankYou page. A failed parse is reported through status.
 */
import java.util.Date;

import next.wo.Component;
import next.wo.Context;
import next.wo.Response;

import pdf.PdfComponent;

public class TenFortyEZ extends PdfComponent {
  /**
   * Each string field starts at the tag that PDFTextField skips, so untouched fields are written
   * without a /V entry.
   */
  public String account = "<PDFTextField::Default>";
  public String accountNumber = "<PDFTextField::Default>";
  public String apptNumber = "<PDFTextField::Default>";
  public String address = "<PDFTextField::Default>";
  public String city = "<PDFTextField::Default>";
  public String firstName = "<PDFTextField::Default>";
  public String lastName = "<PDFTextField::Default>";
  public String occupation = "<PDFTextField::Default>";
  public String parentClaim = "<PDFTextField::Default>";
  public String presidentialFund = "<PDFTextField::Default>";
  public String routingNumber = "<PDFTextField::Default>";
  public String spouseFirstName = "<PDFTextField::Default>";
  public String spouseLastName = "<PDFTextField::Default>";
  public String spouseOccupation = "<PDFTextField::Default>";
  public String spousePresidentialFund = "<PDFTextField::Default>";
  public String spouseSsn = "<PDFTextField::Default>";
  public String ssn = "<PDFTextField::Default>";
  public String status = "<PDFTextField::Default>";
  /**
   * Fields that users never type into use ReadOnlyFloatField, which has no string setter.
   */
  private ReadOnlyFloatField adjustedGrossIncome
    = new ReadOnlyFloatField("AdjustedGrossIncome");
  public ReadOnlyFloatField amountOwed = new ReadOnlyFloatField("amountOwed");
  public FloatField earnedIncome = new FloatField("earnedIncome");
  public FloatField exemption = new FloatField("exemption");
  public FloatField federalTaxWitheld = new FloatField("federalTaxWitheld");
  public ReadOnlyFloatField refund = new ReadOnlyFloatField("refund");
  public ReadOnlyFloatField tax = new ReadOnlyFloatField("tax");
  public FloatField taxableIncome = new FloatField("taxableIncome");
  public FloatField taxableInterest = new FloatField("taxableInterest");
  public FloatField totalPayments
    = new FloatField("totalPayments");
  public FloatField totalWages = new FloatField("totalWages");
  public FloatField unemploymentCompensation
    = new FloatField("unemploymentCompensation");

  public String date() {
    Date date = new Date();
    // Date months are zero-based and years are offset from 1900
    int month = date.getMonth() + 1;

    return " " + month + "/" + date.getDate() + "/" + (date.getYear() + 1900);
  }

  public void checkFormInternal() throws TenFortyException {
        // Each floatValue call parses the field's current string. The first field that fails
        // aborts the update and leaves the results written before it in place.
        adjustedGrossIncome.newFloatValue(totalWages.floatValue() + taxableInterest.floatValue() + unemploymentCompensation.floatValue());
        taxableIncome.newFloatValue(adjustedGrossIncome.floatValue() - exemption.floatValue());
        totalPayments.newFloatValue(federalTaxWitheld.floatValue() + earnedIncome.floatValue());
        // Tax is 15 percent of taxable income; for example, 20000 taxable gives 3000.
        tax.newFloatValue((float)(taxableIncome.floatValue() * .15));

        // If tax equals payments, both amountOwed and refund end up 0. For example, a tax of 3000
        // against payments of 2500 gives 500 owed and a refund of 0.
        if (tax.floatValue() > totalPayments.floatValue()) {
          amountOwed.newFloatValue(tax.floatValue() - totalPayments.floatValue());
          refund.newFloatValue(0);
        }
        else {
          refund.newFloatValue(totalPayments.floatValue() - tax.floatValue());
          amountOwed.newFloatValue(0);
        }
  }

  public Component checkForm() {
    try {
      checkFormInternal();
    }
    catch(TenFortyException e)
    {
      // The error goes both to the component's status output and to the status field, and the same
      // page is returned so the user can correct the input.
      addToStatus(e.toString() + "\n");
      status = e.toString();
    }

    return this;
  }

  public Component submitForm() {
    // Stays on this page if the computation throws, so an error keeps the user on the form.
    Component ret = this;
    try {
      checkFormInternal();
      ThankYou next = (ThankYou) application().pageWithName("ThankYou");
      // Repeats the comparison checkFormInternal used, so the message names whichever of
      // amountOwed or refund was set.
      if (tax.floatValue() > totalPayments.floatValue()) {
        next.message = "Thank you, " + firstName + " " + lastName +
          ", for using our tax service. You have to mail the IRS a check for $" +
          amountOwed.floatValue() + ".";
      } else {
        next.message = "Thank you, " + firstName + " " + lastName +
          ", for using our tax service. You are going to receive from the IRS a refund of $" +
          refund.floatValue() + ".";
      }
      ret = next;
    }
    catch(TenFortyException e)
    {
      addToStatus("\n" + e.toString());
      status = e.toString();
    }
    return ret;
  }

  public void appendToResponse(Response response, Context context) {
    super.appendToResponse(response, context);
  }
}
